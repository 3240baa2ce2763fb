/*
 * Connects a TimeSettingsActivity to its views: it fills the activity's view fields, sends clicks
 * on the registration section to scanQrcodeClicked and clicks on the delayed-sending row to
 * onDelayedSendingClicked. The view references kept here let unbind detach both click listeners
 * later.
 */
package de.meldalio.it.zeit.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.zeit.R;

public class TimeSettingsActivity_ViewBinding implements Unbinder {
  private TimeSettingsActivity target;

  private View view2131493138;

  private View view2131493209;

  /**
   * Uses the window's decor view as the source, so lookups search the whole activity layout.
   */
  @UiThread
  public TimeSettingsActivity_ViewBinding(TimeSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TimeSettingsActivity_ViewBinding(final TimeSettingsActivity target, View source) {
    this.target = target;

    View view;
    target.waitSixtySecsSwitch = Utils.findRequiredViewAsType(source, R.id.switch_wait_sixty, "field 'waitSixtySecsSwitch'", Switch.class);
    // The registration container serves both as a field and as the click target that starts
    // scanning.
    view = Utils.findRequiredView(source, R.id.settings_time_registration, "field 'timeRegistrationContainer' and method 'scanQrcodeClicked'");
    // castView checks that the found view really is a ViewGroup before it is stored in the field.
    target.timeRegistrationContainer = Utils.castView(view, R.id.settings_time_registration, "field 'timeRegistrationContainer'", ViewGroup.class);
    view2131493138 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.scanQrcodeClicked();
      }
    });
    target.isRegisteredText = Utils.findRequiredViewAsType(source, R.id.settings_time_is_registered, "field 'isRegisteredText'", TextView.class);
    target.registrationLoadingProgress = Utils.findRequiredViewAsType(source, R.id.zeit_settings_registration_loading_progress, "field 'registrationLoadingProgress'", ImageView.class);
    // This row is bound only for its click and has no field in the activity.
    view = Utils.findRequiredView(source, R.id.time_settings_delayed_sending_container, "method 'onDelayedSendingClicked'");
    view2131493209 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDelayedSendingClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeSettingsActivity target = this.target;
    // A second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waitSixtySecsSwitch = null;
    target.timeRegistrationContainer = null;
    target.isRegisteredText = null;
    target.registrationLoadingProgress = null;

    // Removing the listeners stops the views from calling into the activity after unbinding.
    view2131493138.setOnClickListener(null);
    view2131493138 = null;
    view2131493209.setOnClickListener(null);
    view2131493209 = null;
  }
}
