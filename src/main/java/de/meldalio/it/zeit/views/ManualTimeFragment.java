/*
 * Manual entry page of the time pager, where the user picks a date and a time for an entry.
 * Normally this happens through date and time picker dialogs; with an accessibility service on,
 * two text fields and a set button take the pickers' place. Each choice goes to the
 * ManualTimePresenter, which sends formatted labels back through setDateButtonText and
 * setTimeButtonText. Those setters write to the buttons or to the text fields, using the same
 * accessibility check. The base TimeInputFragment inflates the layout and provides the vibrator
 * and progress views, and the swap button returns the parent pager to page 0.
 */
package de.meldalio.it.zeit.views;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.presenter.IManualTimePresenter;
import de.meldalio.it.zeit.presenter.ManualTimePresenter;

import java.util.Calendar;

/**
 * UI setup for Manual Time Page of the ViewPager
 */
public class ManualTimeFragment extends TimeInputFragment implements IManualTimeView {

    @BindView(R.id.time_manual_root)
    ViewGroup manualRoot;

    @BindView(R.id.btn_date_picker)
    Button btnDatePicker;

    @BindView(R.id.btn_time_picker)
    Button btnTimePicker;

    /**
     * Shown only when an accessibility service is on, in place of the two picker buttons.
     */
    @BindView(R.id.time_accessibility_datepicker_layout)
    TextInputLayout accessibilityDatepickerLayout;

    @BindView(R.id.time_accessibility_datepicker)
    TextInputEditText accessibilityDatepicker;

    @BindView(R.id.time_accessibility_timepicker_layout)
    TextInputLayout accessibilityTimepickerLayout;

    @BindView(R.id.time_accessibility_timepicker)
    TextInputEditText accessibilityTimepicker;

    @BindView(R.id.time_accessibility_set_button)
    Button accessibilitySetButton;

    /**
     * Created anew in each onCreateView.
     */
    private IManualTimePresenter presenter;
    /**
     * Queried on every label update, so the setters follow the accessibility state at call time,
     * not only at view creation.
     */
    private AccessibilityManager manager;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        presenter = new ManualTimePresenter(this,
                ClockedTimeLocalRepository.getInstance(getContext()),
                TimePreferencesRepository.getInstance(getContext()),
                PreferencesRepository.getInstance(getContext()));

        View view =  super.onCreateView(R.layout.time_fragment_manual_time, inflater, container, presenter);
        ButterKnife.bind(this, view);
        manager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tints the press progress with the primary colour; Context.getColor(int) needs API level
        // 23 or later.
        pbButtonPressed.setProgressTintList(ColorStateList.valueOf(getContext().getColor(R.color.time_colorPrimary)));
        // The setters choose fields or buttons themselves, so pushing labels before the visibility
        // swap below gives the same result.
        presenter.updateButtonLabels();

        // Txt inputs for Accessibility
        if(manager != null && manager.isEnabled()) {
            btnDatePicker.setVisibility(View.GONE);
            btnTimePicker.setVisibility(View.GONE);
            accessibilityDatepickerLayout.setVisibility(View.VISIBLE);
            accessibilityTimepickerLayout.setVisibility(View.VISIBLE);
            accessibilitySetButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pick and set date button for manual time tagging
     */
    @OnClick(R.id.btn_date_picker)
    public void onDatePickerButtonClick() {
        // The calendar starts at the current moment and is also used for both date bounds below.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based as the dialog delivers it, e.g. 0 for January, and goes to
                // the presenter unchanged.
                presenter.setDate(year, month, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on confirm and on cancel alike, then moves accessibility focus back to the
                // button.
                vibrator.vibrate(50);
                btnDatePicker.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
            }
        });

        // Disallow future and older (outside of last month) dates
        dialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        // Range is now back to 30 days earlier.
        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 30 * DateUtils.DAY_IN_MILLIS);

        dialog.show();
    }

    /**
     * Pick and set time button for manual time
     */
    @OnClick(R.id.btn_time_picker)
    public void onTimePickerButtonClick() {
        // The dialog opens at the current hour and minute in 24-hour mode; unlike the date dialog,
        // no range is set here.
        final Calendar calendar = Calendar.getInstance();
        final TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay is 0 to 23.
                presenter.setTime(hourOfDay, minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Same buzz and focus return as the date dialog.
                vibrator.vibrate(50);
                btnTimePicker.performAccessibilityAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS.getId(), null);
            }
        });

        dialog.show();
    }

    /**
     * Update UI labels on the buttons
     */
    @Override
    public void setDateButtonText(String date) {

        // Enable date + time picker text inputs for Accessibility
        if(manager != null && manager.isEnabled()) {
            // In accessibility mode the label goes into the editable field, which is the same text
            // the set button later parses back.
            accessibilityDatepicker.setText(date);
            // The string resource's placeholder takes the date label, so screen readers announce
            // the current value.
            accessibilityDatepicker.setContentDescription(getString(R.string.time_datepicker_btn_content_description, date));
        } else {
            btnDatePicker.setText(date);
            btnDatePicker.setContentDescription(getString(R.string.time_datepicker_btn_content_description, date));
        }
    }

    @Override
    public void setTimeButtonText(String time) {

        // Enable date + time picker text inputs for Accessibility
        if(manager != null && manager.isEnabled()) {
            // Same split as for the date: the text field in accessibility mode, the button
            // otherwise.
            accessibilityTimepicker.setText(time);
            accessibilityTimepicker.setContentDescription(getString(R.string.time_timepicker_btn_content_description, time));
        } else {
            btnTimePicker.setText(time);
            btnTimePicker.setContentDescription(getString(R.string.time_timepicker_btn_content_description, time));
        }
    }

    // Button to set date + Time for Accessibility cases
    @OnClick(R.id.time_accessibility_set_button)
    public void onAccessibilitySetButtonClicked() {
        // Time and date are checked and sent independently, so a valid half is applied even when
        // the other is rejected; the snackbar appears only when both match.
        String timeText = accessibilityTimepicker.getText().toString();
        String dateText = accessibilityDatepicker.getText().toString();
        // These zero defaults are never sent; each value reaches the presenter only after its
        // pattern has matched.
        int year = 0;
        int month = 0;
        int day = 0;
        int hour = 0;
        int minutes = 0;

        // Simple Check Input to be valid date and time
        if(timeText.matches("([01]?[0-9]|2[0-3]):?[0-5][0-9]")){
            // Set manual time; colon and leading hour digit are optional, minutes are the last two digits
            String timeDigits = timeText.replace(":", "");
            // Example: "0930" gives digits "0930", "9:30" gives "930"; the hour is everything but
            // the last two digits (9) and the minutes are the last two (30).
            hour = Integer.parseInt(timeDigits.substring(0, timeDigits.length() - 2));
            minutes = Integer.parseInt(timeDigits.substring(timeDigits.length() - 2));
            presenter.setTime(hour, minutes);
        } else {
            //Time input not valid, therefore show Error msg and focus timepicker
            accessibilityTimepicker.requestFocus();
            // setError shows the message on the field; the text is a fixed string rather than a
            // resource.
            accessibilityTimepicker.setError("Zeit ist nicht valide.");
        }

        // Accepts two digits, a dot or dash, two digits, a dot or dash, then four digits; the two
        // separators need not match.
        if (dateText.matches("\\d{2}(\\.|-)\\d{2}(\\.|-)\\d{4}")) {
            // Set manual date
            year = Integer.parseInt(dateText.substring(6,10));
            // The month is made zero-based to match what the picker dialog sends, e.g. digits "04"
            // become 3.
            month = Integer.parseInt(dateText.substring(3,5)) - 1;
            day = Integer.parseInt(dateText.substring(0,2));
            presenter.setDate(year, month, day);
        } else {
            //Date input not valid, therefore show Error msg and focus datepicker
            accessibilityDatepicker.requestFocus();
            accessibilityDatepicker.setError("Datum ist nicht valide.");
        }

        // Repeats both pattern checks, so the confirmation shows only when both values were sent.
        if(dateText.matches("\\d{2}(\\.|-)\\d{2}(\\.|-)\\d{4}") && timeText.matches("([01]?[0-9]|2[0-3]):?[0-5][0-9]")) {
            // Echoes the user's raw text, not the presenter's formatted labels.
            Snackbar.make(manualRoot, getString(R.string.time_saved_date_and_time, dateText, timeText), Snackbar.LENGTH_LONG).show();
        }

    }

    @Override
    protected void onClockingButtonPressed() { }

    @Override
    protected void onClockingButtonReleased() {
        // Only the press progress is hidden on release.
        pbButtonPressed.setVisibility(View.GONE);
    }

    /**
     * Swapping between Pages of the ViewPager
     */
    @Override
    public void onSwapBtnClick() {
        // Same 50 ms buzz as the live page; the cast below requires a TimeFragment parent.
        vibrator.vibrate(50);

        // calling TimeFragment ViewPager to move to the first page
        ((TimeFragment)getParentFragment()).getViewPager().setCurrentItem(0, true);
    }
}
