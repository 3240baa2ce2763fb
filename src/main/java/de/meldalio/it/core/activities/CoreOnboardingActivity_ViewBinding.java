/*
 * Attaches the pager, indicator and root layout of CoreOnboardingActivity to its fields by view
 * id. It also wires the close button to closeButtonClicked through a debouncing click listener.
 * unbind undoes both steps.
 */
package de.meldalio.it.core.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.core.R;
import de.meldalio.it.core.customviews.MPagingIndicator;

public class CoreOnboardingActivity_ViewBinding implements Unbinder {
  private CoreOnboardingActivity target;

  /**
   * Keeps the close button so that unbind can remove its listener.
   */
  private View view2131493060;

  @UiThread
  public CoreOnboardingActivity_ViewBinding(CoreOnboardingActivity target) {
    // Uses the window's decor view as the root for all view lookups.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CoreOnboardingActivity_ViewBinding(final CoreOnboardingActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout or has the wrong view type.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.onboarding_vp, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.mpaging_indicator, "field 'indicator'", MPagingIndicator.class);
    target.onboardingActivity = Utils.findRequiredViewAsType(source, R.id.onboarding_activity, "field 'onboardingActivity'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.onboarding_btn_close, "method 'closeButtonClicked'");
    view2131493060 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CoreOnboardingActivity target = this.target;
    // A second unbind fails, because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.onboardingActivity = null;

    view2131493060.setOnClickListener(null);
    view2131493060 = null;
  }
}
