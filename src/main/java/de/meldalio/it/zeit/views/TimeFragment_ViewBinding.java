/*
 * Connects TimeFragment's viewPager and rvClockedTimes fields to the views with ids vp_container
 * and rv_clocked_times; a missing or wrongly typed view fails at bind time, and unbind clears both
 * fields.
 */
package de.meldalio.it.zeit.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.meldalio.it.zeit.R;

public class TimeFragment_ViewBinding implements Unbinder {
  private TimeFragment target;

  @UiThread
  public TimeFragment_ViewBinding(TimeFragment target, View source) {
    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'viewPager'", ViewPager.class);
    target.rvClockedTimes = Utils.findRequiredViewAsType(source, R.id.rv_clocked_times, "field 'rvClockedTimes'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeFragment target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.rvClockedTimes = null;
  }
}
