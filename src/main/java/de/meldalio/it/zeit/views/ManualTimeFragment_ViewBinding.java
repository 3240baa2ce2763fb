/*
 * ButterKnife binding for ManualTimeFragment. The constructor first lets
 * TimeInputFragment_ViewBinding bind the inherited views. It then looks up each annotated view in
 * the inflated source, stores it in the fragment's field, and attaches click listeners that call
 * the fragment's handler methods. unbind clears those fields and listeners before clearing the
 * base bindings, and it can run only once, because a second call throws IllegalStateException.
 */
package de.meldalio.it.zeit.views;

import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import de.meldalio.it.zeit.R;

public class ManualTimeFragment_ViewBinding extends TimeInputFragment_ViewBinding {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private ManualTimeFragment target;

  /**
   * Views that carry click listeners, kept so unbind can detach them.
   */
  private View view2131492912;

  private View view2131492914;

  private View view2131493204;

  @UiThread
  public ManualTimeFragment_ViewBinding(final ManualTimeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // A missing id or a view of the wrong type makes the lookup throw, and the quoted text names
    // the field in that error.
    target.manualRoot = Utils.findRequiredViewAsType(source, R.id.time_manual_root, "field 'manualRoot'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.btn_date_picker, "field 'btnDatePicker' and method 'onDatePickerButtonClick'");
    target.btnDatePicker = Utils.castView(view, R.id.btn_date_picker, "field 'btnDatePicker'", Button.class);
    view2131492912 = view;
    // The debouncing listener drops rapid repeat clicks, so a fast double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDatePickerButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_time_picker, "field 'btnTimePicker' and method 'onTimePickerButtonClick'");
    target.btnTimePicker = Utils.castView(view, R.id.btn_time_picker, "field 'btnTimePicker'", Button.class);
    view2131492914 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTimePickerButtonClick();
      }
    });
    target.accessibilityDatepickerLayout = Utils.findRequiredViewAsType(source, R.id.time_accessibility_datepicker_layout, "field 'accessibilityDatepickerLayout'", TextInputLayout.class);
    target.accessibilityDatepicker = Utils.findRequiredViewAsType(source, R.id.time_accessibility_datepicker, "field 'accessibilityDatepicker'", TextInputEditText.class);
    target.accessibilityTimepickerLayout = Utils.findRequiredViewAsType(source, R.id.time_accessibility_timepicker_layout, "field 'accessibilityTimepickerLayout'", TextInputLayout.class);
    target.accessibilityTimepicker = Utils.findRequiredViewAsType(source, R.id.time_accessibility_timepicker, "field 'accessibilityTimepicker'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.time_accessibility_set_button, "field 'accessibilitySetButton' and method 'onAccessibilitySetButtonClicked'");
    target.accessibilitySetButton = Utils.castView(view, R.id.time_accessibility_set_button, "field 'accessibilitySetButton'", Button.class);
    view2131493204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAccessibilitySetButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ManualTimeFragment target = this.target;
    // A second unbind fails here instead of touching already cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.manualRoot = null;
    target.btnDatePicker = null;
    target.btnTimePicker = null;
    target.accessibilityDatepickerLayout = null;
    target.accessibilityDatepicker = null;
    target.accessibilityTimepickerLayout = null;
    target.accessibilityTimepicker = null;
    target.accessibilitySetButton = null;

    // Listeners are removed so the views stop referencing the fragment through the anonymous
    // listener classes.
    view2131492912.setOnClickListener(null);
    view2131492912 = null;
    view2131492914.setOnClickListener(null);
    view2131492914 = null;
    view2131493204.setOnClickListener(null);
    view2131493204 = null;

    // The inherited bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
