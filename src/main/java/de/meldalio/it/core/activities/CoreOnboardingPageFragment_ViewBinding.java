/*
 * Attaches the image, headline, caption, both buttons and the root layout from an inflated page
 * view to the fields of CoreOnboardingPageFragment. It also gives the continue and finish buttons
 * debouncing click listeners that both call continueButtonClicked. unbind clears the fields,
 * removes both listeners and throws if it is called twice.
 */
package de.meldalio.it.core.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.core.R;

public class CoreOnboardingPageFragment_ViewBinding implements Unbinder {
  private CoreOnboardingPageFragment target;

  /**
   * Holds the continue button so that unbind can remove its listener.
   */
  private View view2131493061;

  /**
   * Holds the finish button for the same reason.
   */
  private View view2131493062;

  @UiThread
  public CoreOnboardingPageFragment_ViewBinding(final CoreOnboardingPageFragment target,
      View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.top_image, "field 'imageView'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.onboarding_headline, "field 'title'", TextView.class);
    target.caption = Utils.findRequiredViewAsType(source, R.id.onboarding_caption, "field 'caption'", TextView.class);
    // The view is looked up once and used both as the button field and as the click target.
    // castView checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.onboarding_button_continue, "field 'btn_continue' and method 'continueButtonClicked'");
    target.btn_continue = Utils.castView(view, R.id.onboarding_button_continue, "field 'btn_continue'", Button.class);
    view2131493061 = view;
    // The debouncing listener drops rapid repeat clicks, which keeps one tap from skipping more
    // than one page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_button_finish, "field 'btn_finish' and method 'continueButtonClicked'");
    target.btn_finish = Utils.castView(view, R.id.onboarding_button_finish, "field 'btn_finish'", Button.class);
    view2131493062 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.continueButtonClicked();
      }
    });
    target.onboarding_fragment = Utils.findRequiredViewAsType(source, R.id.onboarding_fragment, "field 'onboarding_fragment'", ViewGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CoreOnboardingPageFragment target = this.target;
    // The target is cleared before the fields, so a second call throws instead of nulling them
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.title = null;
    target.caption = null;
    target.btn_continue = null;
    target.btn_finish = null;
    target.onboarding_fragment = null;

    // Removing the listeners lets the buttons no longer call into the released fragment.
    view2131493061.setOnClickListener(null);
    view2131493061 = null;
    view2131493062.setOnClickListener(null);
    view2131493062 = null;
  }
}
