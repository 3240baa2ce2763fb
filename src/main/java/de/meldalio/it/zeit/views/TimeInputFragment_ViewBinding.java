/*
 * Connects a TimeInputFragment to its inflated views: it fills the fragment's view fields, sends
 * touches on both clock buttons to onButtonTouchHoldEvent and sends swap-button clicks to
 * onSwapBtnClick. The view references kept here exist so unbind can detach those listeners again.
 * Binding and unbinding form one pair; a second unbind throws.
 */
package de.meldalio.it.zeit.views;

import android.annotation.SuppressLint;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.zeit.R;

public class TimeInputFragment_ViewBinding implements Unbinder {
  private TimeInputFragment target;

  /**
   * Kept only so unbind can remove the listener from this view.
   */
  private View view2131492911;

  private View view2131492910;

  private View view2131492913;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public TimeInputFragment_ViewBinding(final TimeInputFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is missing from the source view, so every required view
    // must exist in each layout used.
    target.pbButtonPressed = Utils.findRequiredViewAsType(source, R.id.pb_button_press, "field 'pbButtonPressed'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_clock_in, "field 'clockInBtn' and method 'onButtonTouchHoldEvent'");
    target.clockInBtn = view;
    view2131492910 = view;
    // The touched view is passed through, which lets the fragment tell the two buttons apart by
    // id.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onButtonTouchHoldEvent(p0, p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_clock_out, "field 'clockOutBtn' and method 'onButtonTouchHoldEvent'");
    target.clockOutBtn = view;
    view2131492911 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.onButtonTouchHoldEvent(p0, p1);
      }
    });
    // The optional lookup yields null when the layout has no timer bar, instead of throwing.
    target.timerProgressBar = Utils.findOptionalViewAsType(source, R.id.timer_progress, "field 'timerProgressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.btn_swap_mode, "method 'onSwapBtnClick'");
    view2131492913 = view;
    // DebouncingOnClickListener drops rapid repeated clicks before calling the fragment.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSwapBtnClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TimeInputFragment target = this.target;
    // Clearing target first makes a repeated unbind fail fast with this exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding on to views after unbinding.
    target.pbButtonPressed = null;
    target.clockInBtn = null;
    target.clockOutBtn = null;
    target.timerProgressBar = null;

    view2131492911.setOnTouchListener(null);
    view2131492911 = null;
    view2131492910.setOnTouchListener(null);
    view2131492910 = null;
    view2131492913.setOnClickListener(null);
    view2131492913 = null;
  }
}
