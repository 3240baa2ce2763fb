/*
 * Runs a press-and-hold clocking screen: touching the clock-in or clock-out button starts a
 * progress bar that fills while the finger stays down. A release after at least 850 ms calls the
 * presenter's clockIn or clockOut, and a shorter hold shows an alert instead. The touch handler
 * and the self-reposting fill runnable share buttonPressed and timestampDown, and the fill stops
 * once the flag clears. Subclasses supply the layout, the press and release hooks and the swap
 * action, and must call onCreateView(int, ...) before touches arrive so the presenter and vibrator
 * are set. The presenter reports back through the ITimeInputView methods.
 */
package de.meldalio.it.zeit.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.presenter.ITimeInputPresenter;

import java.util.Date;

public abstract class TimeInputFragment extends Fragment implements ITimeInputView {

    @BindView(R.id.btn_clock_in)
    View clockInBtn;
    @BindView(R.id.btn_clock_out)
    View clockOutBtn;
    @BindView(R.id.pb_button_press)
    ProgressBar pbButtonPressed;
    /**
     * Optional: a layout without this bar leaves it null, which showSecondTick checks before every
     * update.
     */
    @Nullable
    @BindView(R.id.timer_progress)
    ProgressBar timerProgressBar;

    private ITimeInputPresenter presenter;

    protected Vibrator vibrator;

    /**
     * Epoch milliseconds of the latest ACTION_DOWN, compared against the clock at ACTION_UP to
     * measure the hold.
     */
    protected long timestampDown = Long.MAX_VALUE;
    /**
     * Set on ACTION_DOWN and cleared on release or cancel; the fill runnable checks it before
     * every step, so the chain of posts ends once the finger lifts.
     */
    protected boolean buttonPressed;

    /**
     * Has a different signature from the framework's onCreateView, so a subclass calls it from its
     * own override; it stores the presenter and vibrator that the touch handler and dialogs use
     * later.
     */
    public View onCreateView(int layoutId, LayoutInflater inflater, @Nullable ViewGroup container,
                                ITimeInputPresenter presenter) {

        // Passing false leaves the view detached; the fragment framework attaches the returned
        // view itself.
        View mainView = inflater.inflate(layoutId, container, false);
        this.presenter = presenter;

        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        return mainView;
    }

    @OnTouch({R.id.btn_clock_out, R.id.btn_clock_in})
    public boolean onButtonTouchHoldEvent(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            onClockingButtonPressed();
            buttonPressed = true;
            timestampDown = new Date().getTime();
            // Resetting to 0 makes every press refill from empty, even if an earlier fill was cut
            // short.
            pbButtonPressed.setProgress(0);
            pbButtonPressed.setVisibility(View.VISIBLE);
            // Only the first step is posted here; each later step re-posts a fresh runnable.
            pbButtonPressed.post(getProgressFillerRunnable());

        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            onClockingButtonReleased();
            buttonPressed = false;
            // Worked case: down at 1000 ms, up at 1600 ms gives 1850 > 1600, so the alert shows;
            // up at 2000 ms gives 1850 > 2000 false, so the presenter is called.
            if (timestampDown + 850 > (new Date()).getTime()) {
                showAlert();

            } else {
                // Both buttons share this handler, so the view id decides between clockIn and
                // clockOut.
                final int viewId = view.getId();
                if (viewId == R.id.btn_clock_in) {
                    presenter.clockIn();

                } else if (viewId == R.id.btn_clock_out) {
                    presenter.clockOut();
                }
            }
            pbButtonPressed.setVisibility(View.GONE);

        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
            onClockingButtonReleased();
            buttonPressed = false;
        }
        // Returning true consumes ACTION_DOWN, which the view needs in order to deliver the later
        // ACTION_UP or ACTION_CANCEL here.
        return true;
    }

    /**
     * Each step raises the bar by 2 on the UI thread and schedules the next one; once it reaches
     * 100 it calls the release hook and vibrates for 200 ms to signal that the hold is long
     * enough, and posts nothing further.
     */
    private Runnable getProgressFillerRunnable() {
        return new Runnable() {
            @Override
            public void run() {
                if (buttonPressed) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int progress = pbButtonPressed.getProgress();
                            if (progress < 100) {
                                int newProgress = progress + 2;
                                pbButtonPressed.setProgress(newProgress);
                                // 50 steps of 17 ms fill the bar in the 850 ms that a release needs.
                                pbButtonPressed.postDelayed(getProgressFillerRunnable(), 17);
                            } else {
                                onClockingButtonReleased();
                                vibrator.vibrate(200);
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Shown when a hold ends before 850 ms; its single button vibrates briefly before closing the
     * dialog.
     */
    void showAlert() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        alertBuilder.setTitle("")
                .setMessage(R.string.time_alert_btn_not_pressed_long_enough)
                .setPositiveButton(R.string.time_alert_positive_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        vibrator.vibrate(50);
                        dialogInterface.dismiss();
                    }
                });

        alertBuilder.create().show();
    }

    /**
     * Wired to the swap-mode button by TimeInputFragment_ViewBinding through a debounced click
     * listener.
     */
    @OnClick(R.id.btn_swap_mode)
    public abstract void onSwapBtnClick();

    /**
     * Hook called at every ACTION_DOWN, before the fill starts.
     */
    protected abstract void onClockingButtonPressed();

    /**
     * Hook called on release, on cancel, and also when the bar fills completely.
     */
    protected abstract void onClockingButtonReleased();

    @Override
    public void showSecondTick(final int progress) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (timerProgressBar != null) {
                        timerProgressBar.setProgress(progress);
                    }
                }
            });
        }
    }

    @Override
    public void showSameMinuteError(String existingTimeText) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        // The existing time text is inserted into the formatted message resource.
        CharSequence warningText = getString(R.string.time_error_no_times_within_1_minute, existingTimeText);

        alertBuilder
                .setMessage(warningText)
                .setTitle(R.string.time_error_no_times_within_one_minute_title)
                .setCancelable(true)
                .setPositiveButton(R.string.time_alert_positive_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        alertBuilder.show();
    }

    @Override
    public void showTimeInFutureError() {
        // Reuses the same title resource as showSameMinuteError, with a future-time message.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext());
        CharSequence warningText = getString(R.string.time_error_future);

        alertBuilder
                .setMessage(warningText)
                .setTitle(R.string.time_error_no_times_within_one_minute_title)
                .setCancelable(true)
                .setPositiveButton(R.string.time_alert_positive_btn_label, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        alertBuilder.show();
    }
}
