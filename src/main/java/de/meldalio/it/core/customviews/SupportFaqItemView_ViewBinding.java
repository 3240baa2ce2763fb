/*
 * ButterKnife binding that fills the question text, answer container and arrow fields of a
 * SupportFaqItemView from its layout and clears them again on unbind.
 */
package de.meldalio.it.core.customviews;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.meldalio.it.core.R;

public class SupportFaqItemView_ViewBinding implements Unbinder {
    private SupportFaqItemView target;

    @UiThread
    public SupportFaqItemView_ViewBinding(SupportFaqItemView target) {
        // The view is both the binding target and the root that is searched for its child views.
        this(target, target);
    }

    @UiThread
    public SupportFaqItemView_ViewBinding(SupportFaqItemView target, View source) {
        this.target = target;

        // Throws if an id is missing or the view has another type, naming the field in the
        // message.
        target.faqQuestionText = Utils.findRequiredViewAsType(source, R.id.support_faq_text, "field 'faqQuestionText'", TextView.class);
        target.faqAnswerContainer = Utils.findRequiredViewAsType(source, R.id.support_faq_answer, "field 'faqAnswerContainer'", ViewGroup.class);
        target.faqArrow = Utils.findRequiredView(source, R.id.support_faq_arrow, "field 'faqArrow'");
    }

    @Override
    @CallSuper
    public void unbind() {
        SupportFaqItemView target = this.target;
        // A second unbind throws, since the first one already cleared the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.faqQuestionText = null;
        target.faqAnswerContainer = null;
        target.faqArrow = null;
    }
}
