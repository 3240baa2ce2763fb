/*
 * Connects SupportActivity's fields and click handlers to the views of a layout. The constructor
 * looks up each view by id, stores it in the activity's package-visible fields, and installs click
 * listeners that call the activity's @OnClick methods. Views that received a listener are also
 * kept here, so that unbind can detach those listeners and null the activity's fields. A view that
 * is required but missing, or of the wrong type, stops the lookup with an error that names the
 * field or method in the description string.
 */
package de.meldalio.it.core.activities.support;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.core.R;

public class SupportActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which makes a second unbind call fail.
     */
    private SupportActivity target;

    /**
     * Each of these holds a view that received a click listener, so that unbind can remove that
     * listener again.
     */
    private View view2131493140;
    private View view2131493151;
    private View view2131493157;
    private View view2131493139;
    private View view2131493158;
    private View view2131493159;
    private View view2131493153;

    @UiThread
    public SupportActivity_ViewBinding(SupportActivity target) {
        // Uses the window's decor view as the root, so every view in the activity's content can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SupportActivity_ViewBinding(final SupportActivity target, View source) {
        this.target = target;

        View view;
        // Finds the view and casts it to the given type in one step; the string describes the
        // field for the error message.
        target.supportInfoText = Utils.findRequiredViewAsType(source, R.id.support_info_text, "field 'supportInfoText'", TextView.class);
        // A view that is both a field and a click target is looked up once; the same reference is
        // then cast for the field and used for the listener.
        view = Utils.findRequiredView(source, R.id.support_email, "field 'supportEmail' and method 'onEmailClicked'");
        target.supportEmail = Utils.castView(view, R.id.support_email, "field 'supportEmail'", TextView.class);
        view2131493140 = view;
        // DebouncingOnClickListener suppresses rapid repeat clicks, so a fast double tap runs the
        // handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onEmailClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.support_hotline, "field 'supportHotline' and method 'onHotlineClicked'");
        target.supportHotline = Utils.castView(view, R.id.support_hotline, "field 'supportHotline'", TextView.class);
        view2131493151 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onHotlineClicked();
            }
        });
        target.supportServiceTimes = Utils.findRequiredViewAsType(source, R.id.support_servicetimes, "field 'supportServiceTimes'", TextView.class);
        target.faqContainer = Utils.findRequiredViewAsType(source, R.id.support_faq_container, "field 'faqContainer'", LinearLayout.class);
        target.faqTitle = Utils.findRequiredViewAsType(source, R.id.support_faq_title, "field 'faqTitle'", TextView.class);
        target.faqDivider = Utils.findRequiredView(source, R.id.support_faq_divider, "field 'faqDivider'");
        target.onboardingTitle = Utils.findRequiredViewAsType(source, R.id.support_onboarding_title, "field 'onboardingTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.support_show_onboarding_button, "field 'onboardingButton' and method 'onRestartOnboardingClicked'");
        target.onboardingButton = Utils.castView(view, R.id.support_show_onboarding_button, "field 'onboardingButton'", Button.class);
        view2131493157 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onRestartOnboardingClicked();
            }
        });
        target.currentVersionNumberText = Utils.findRequiredViewAsType(source, R.id.support_current_versionnumber, "field 'currentVersionNumberText'", TextView.class);
        // Buttons bound only to a method get no activity field; the view is kept here solely so it
        // can be unbound.
        view = Utils.findRequiredView(source, R.id.support_debug_console_button, "method 'onDebugConsoleButtonClicked'");
        view2131493139 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onDebugConsoleButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.support_wipe_data_button, "method 'onWipeDataButtonClicked'");
        view2131493158 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onWipeDataButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.support_wipe_mapi_token, "method 'onWipeMapiTokenClicked'");
        view2131493159 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onWipeMapiTokenClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.support_kill_app, "method 'onKillAppClicked'");
        view2131493153 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onKillAppClicked();
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        SupportActivity target = this.target;
        // Guards against a second unbind, since target is cleared on the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the views are released, so that any later call fails at the check above.
        this.target = null;

        // Nulling the fields stops the activity from holding the views after unbinding.
        target.supportInfoText = null;
        target.supportEmail = null;
        target.supportHotline = null;
        target.supportServiceTimes = null;
        target.faqContainer = null;
        target.faqTitle = null;
        target.faqDivider = null;
        target.onboardingTitle = null;
        target.onboardingButton = null;
        target.currentVersionNumberText = null;

        // Each listener refers back to target, so it is removed before the view reference is
        // dropped.
        view2131493140.setOnClickListener(null);
        view2131493140 = null;
        view2131493151.setOnClickListener(null);
        view2131493151 = null;
        view2131493157.setOnClickListener(null);
        view2131493157 = null;
        view2131493139.setOnClickListener(null);
        view2131493139 = null;
        view2131493158.setOnClickListener(null);
        view2131493158 = null;
        view2131493159.setOnClickListener(null);
        view2131493159 = null;
        view2131493153.setOnClickListener(null);
        view2131493153 = null;
    }
}
