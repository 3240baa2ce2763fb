/*
 * Feeds a RecyclerView with clocked-time entries. Each row shows a coming or going icon, the
 * formatted time and, on registered devices, a sync-state icon, with a matching accessibility
 * description built alongside. Swiping or long-pressing an entry that is still syncing blocks
 * uploads for it and opens a dialog: one button hands the entry to the swipe or remove listener,
 * the other removes and re-adds it in TimeStore, and every button or cancel lifts the block.
 * Long-pressing a synced or failed entry only shows an informational dialog. The list is replaced
 * as a whole through setItems.
 */
package de.meldalio.it.zeit.adapter;

import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnLongClick;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.R;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.utils.ItemSwipeCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClockedTimesAdapter extends RecyclerView.Adapter<ClockedTimesAdapter.ViewHolder> implements ItemSwipeCallback.ItemSwipeHelperAdapter {

    private final Context ctx;
    private final ItemSwipeListener swipeListener;
    private final ItemRemoveListener itemRemoveListener;
    /**
     * The adapter owns this list: setItems copies entries into it instead of keeping the caller's
     * list, and RecyclerView positions index into it.
     */
    private List<ClockedTime> clockedTimes;
    private final PreferencesRepository preferencesRepository;
    private TimePreferencesRepository timePreferencesRepository;
    private TimeStore timeStore;

    /**
     * Starts with an empty list, so getItemCount returns 0 until setItems is called.
     */
    public ClockedTimesAdapter(Context ctx, ItemSwipeListener listener, ItemRemoveListener itemRemoveListener) {
        this.clockedTimes = new ArrayList<>();
        this.ctx = ctx;
        this.swipeListener = listener;
        this.itemRemoveListener = itemRemoveListener;
        this.preferencesRepository = PreferencesRepository.getInstance(ctx);
        timePreferencesRepository = TimePreferencesRepository.getInstance(ctx);
        // The dialogs use this store to remove an entry and add it back.
        timeStore = TimeStore.getInstance(ClockedTimeLocalRepository.getInstance(ctx), timePreferencesRepository, preferencesRepository);
    }

    /**
     * Holds one row's views, bound by ButterKnife in the constructor, plus the row's current sync
     * state, which decides what a long click does.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.iv_clockedtime_state) ImageView clockedTimeStateIV;
        @BindView(R.id.iv_clockedtime_sync) ImageView clockedTimeSyncIV;
        @BindView(R.id.tv_clockedtime_date) TextView clockedTimeDateTV;
        @BindView(R.id.ll_removable) View swipeableView;
        @BindView(R.id.iv_remove_icon_start) ImageView removeIconStart;
        @BindView(R.id.iv_remove_icon_end) ImageView removeIconEnd;
        /**
         * Gives a 50 ms buzz as feedback on every button of the long-click dialogs.
         */
        private final Vibrator vibrator;
        /**
         * Shadows the adapter field of the same name. It stays null until onBindViewHolder
         * attaches the adapter's listener, and the long-click dialog's positive button calls this
         * copy.
         */
        private ItemRemoveListener itemRemoveListener;
        private final ValueAnimator rotationAnim;
        private ClockedTime.SyncState syncState;

        public ViewHolder(View itemView) {
            super(itemView);
            // Binding must come first, because the ObjectAnimator below needs clockedTimeSyncIV
            // already assigned as its target.
            ButterKnife.bind(this, itemView);
            vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
            // Spins the sync icon one full turn every 500 ms, repeating until setSyncState cancels
            // it.
            rotationAnim = ObjectAnimator.ofFloat(clockedTimeSyncIV, "rotation", 0f, 360f);
            rotationAnim.setDuration(500);
            rotationAnim.setEvaluator(new FloatEvaluator());
            rotationAnim.setRepeatCount(ValueAnimator.INFINITE);
        }

        @OnLongClick(R.id.ll_removable)
        public boolean onItemLongClick(View view) {
            // setSyncState must have run during binding before a long click arrives, because
            // switching on a null enum throws a NullPointerException. States other than the three
            // listed do nothing.
            switch (syncState) {
                case SYNCING:
                    // As in onItemSwiped, uploads stay blocked for this entry until one of the
                    // buttons or cancelling the dialog clears the block.
                    timePreferencesRepository.setBlockUpload(clockedTimes.get(getAdapterPosition()));
                    new AlertDialog.Builder(view.getContext())
                            .setCancelable(true)
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    timePreferencesRepository.removeUploadBlocked();
                                }
                            })
                            .setMessage(R.string.time_item_long_tap_message_while_syncing)
                            .setPositiveButton(R.string.time_item_long_tap_while_syncing_pos_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    vibrator.vibrate(50);
                                    timePreferencesRepository.removeUploadBlocked();
                                    // The entry is looked up again from the holder's current
                                    // adapter position at the moment the button is pressed.
                                    itemRemoveListener.onRemove(clockedTimes.get(getAdapterPosition()));
                                }
                            })
                            .setNegativeButton(R.string.time_item_long_tap_while_synching_neg_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    timePreferencesRepository.removeUploadBlocked();
                                    vibrator.vibrate(50);
                                    ClockedTime clockedTime = clockedTimes.get(getAdapterPosition());
                                    // The entry is removed from TimeStore and then added back, the
                                    // same step the swipe dialog's negative button takes.
                                    timeStore.removeClockedTime(clockedTime);
                                    timeStore.addClockedTime(clockedTime);
                                }
                            })
                            .create()
                            .show();
                    break;
                // A synced or failed entry only gets an informational dialog whose button just
                // vibrates; nothing is removed.
                case SUCCESS:
                case ERROR:
                    new AlertDialog.Builder(view.getContext())
                            .setCancelable(true)
                            .setMessage(R.string.time_item_long_tap_message_on_successful_sync)
                            .setPositiveButton(R.string.time_item_long_tap_after_sync_pos_btn, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    vibrator.vibrate(50);
                                }
                            })
                            .create()
                            .show();
                    break;
            }
            // The long click is always consumed, including for states that have no case.
            return true;
        }

        /**
         * Starts the spinner for SYNCING. For any other state it cancels the spin and resets the
         * rotation to 0, so a recycled row does not keep a tilted icon.
         */
        public void setSyncState(ClockedTime.SyncState syncState) {
            this.syncState = syncState;

            if (syncState == ClockedTime.SyncState.SYNCING) {
                rotationAnim.start();
            } else {
                clockedTimeSyncIV.clearAnimation();
                rotationAnim.cancel();
                clockedTimeSyncIV.setRotation(0);
            }
        }

        public ClockedTime.SyncState getSyncState() {
            return this.syncState;
        }

        public View getSwipeableView() {
            // Converts 4 dp by density: at density 2.0 the elevation becomes 8 px. It is set again
            // on every call.
            swipeableView.setElevation(4 * ctx.getResources().getDisplayMetrics().density);
            return swipeableView;
        }

        /**
         * INVISIBLE keeps the hidden icon's space in the layout, so switching sides does not shift
         * the row.
         */
        public void showEndIcon() {
            removeIconEnd.setVisibility(View.VISIBLE);
            removeIconStart.setVisibility(View.INVISIBLE);
        }

        public void showStartIcon() {
            removeIconEnd.setVisibility(View.INVISIBLE);
            removeIconStart.setVisibility(View.VISIBLE);
        }

        public void attachItemRemoveListener(ItemRemoveListener itemRemoveListener) {
            this.itemRemoveListener = itemRemoveListener;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_clocked_times_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Fills the row in three steps: type icon and label, formatted time, then sync icon and state.
     * Each step also appends its part to contentDescription, so screen readers hear the same
     * information.
     */
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // This bare prefix remains if the clocking type matches neither case.
        String contentDescription = "Zeiteintrag, ";
        switch (clockedTimes.get(position).getClockingType()) {
            case COMING:
                viewHolder.clockedTimeStateIV.setImageDrawable(ctx.getDrawable(R.drawable.time_ic_icon_start));
                contentDescription = "Zeiteintrag, " + ctx.getString(R.string.time_clockin);
                break;
            case GOING:
                viewHolder.clockedTimeStateIV.setImageDrawable(ctx.getDrawable(R.drawable.time_ic_icon_stop));
                contentDescription = "Zeiteintrag, " + ctx.getString(R.string.time_clockout);
                break;
        }

        Date date = clockedTimes.get(position).getDate();
        // A new formatter is built on every bind from the localized pattern string, using the
        // default locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(ctx.getString(R.string.time_date_format));
        viewHolder.clockedTimeDateTV.setText(simpleDateFormat.format(date) + " " + ctx.getString(R.string.time_my_timelist_oclock));

        // Example: with a pattern of HH:mm and an entry at 08:30, the row text is "08:30 "
        // followed by the o'clock string, and the description gains ", 08:30".
        contentDescription = contentDescription + ", " + simpleDateFormat.format(date);

        // This is set before the registration check, so a SYNCING entry's spin runs even when the
        // sync icon is hidden below.
        viewHolder.setSyncState(clockedTimes.get(position).getSyncedState());

        // The sync icon appears only on registered devices. Otherwise it is hidden, and the
        // description gets the remove hint instead of a sync status.
        if (preferencesRepository.isDeviceRegistered()) {
            viewHolder.clockedTimeSyncIV.setVisibility(View.VISIBLE);

            switch (clockedTimes.get(position).getSyncedState()) {
                case SYNCING:
                    viewHolder.clockedTimeSyncIV.setImageDrawable(ctx.getDrawable(R.drawable.time_ic_icon_process));
                    viewHolder.clockedTimeSyncIV.setContentDescription(", Zeiteintrag wird synchronisiert.");
                    contentDescription = contentDescription + " " + ctx.getString(R.string.time_contentdescription_timeitem_is_synching);
                    // Among registered states, only SYNCING adds the remove hint.
                    contentDescription = contentDescription + " " + ctx.getString(R.string.time_contentndescription_time_item_remove);
                    break;
                case SUCCESS:
                    viewHolder.clockedTimeSyncIV.setImageDrawable(ctx.getDrawable(R.drawable.time_ic_icon_success));
                    viewHolder.clockedTimeSyncIV.setContentDescription(", Zeiteintrag ist synchronisiert.");
                    contentDescription = contentDescription + " " + ctx.getString(R.string.time_contentdescription_timeitem_is_synched);

                    viewHolder.rotationAnim.cancel();
                    break;
                case ERROR:
                    viewHolder.clockedTimeSyncIV.setImageDrawable(ctx.getDrawable(R.drawable.time_ic_icon_fail));
                    viewHolder.clockedTimeSyncIV.setContentDescription(", Fehler beim synchronisieren.");
                    contentDescription = contentDescription + " " + ctx.getString(R.string.time_contentdescription_timeitem_error_while_synching);
                    contentDescription = contentDescription + " " + ctx.getString(R.string.time_contentdescription_timeitem_will_be_synced_later);

                    viewHolder.rotationAnim.cancel();
                    break;
            }
        } else {
            viewHolder.clockedTimeSyncIV.setVisibility(View.GONE);
            contentDescription = contentDescription + " " + ctx.getString(R.string.time_contentndescription_time_item_remove);
        }

        viewHolder.swipeableView.setContentDescription(contentDescription);

        // The adapter's listener is handed to the holder on every bind, because the holder's
        // long-click dialog uses it for removal.
        viewHolder.attachItemRemoveListener(itemRemoveListener);
    }

    @Override
    public int getItemCount() {
        return clockedTimes.size();
    }

    /**
     * Replaces the whole list, reporting all old rows removed and then all new rows inserted from
     * position 0. With 3 old and 5 new entries, this sends notifyItemRangeRemoved(0, 3) and then
     * notifyItemRangeInserted(0, 5). Entries are copied in, so later changes to the caller's list
     * do not reach the adapter without another setItems call.
     */
    public void setItems(List<ClockedTime> clockedTimes) {
        int previousItemCount = this.clockedTimes.size();
        this.clockedTimes.clear();
        // The old count is saved before clear, because size() would report 0 afterwards.
        notifyItemRangeRemoved(0, previousItemCount);

        this.clockedTimes.addAll(clockedTimes);
        notifyItemRangeInserted(0, clockedTimes.size());
    }

    /**
     * Called with the swiped row's position. Only SYNCING entries get a dialog; entries in any
     * other state get no action here.
     */
    @Override
    public void onItemSwiped(final int position) {
        if (clockedTimes.get(position).getSyncedState() == ClockedTime.SyncState.SYNCING) {
            // Uploads stay blocked until the user picks an option or cancels the dialog
            timePreferencesRepository.setBlockUpload(clockedTimes.get(position));
            new AlertDialog.Builder(ctx)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            timePreferencesRepository.removeUploadBlocked();
                        }
                    })
                    .setMessage(R.string.time_item_long_tap_message_while_syncing)
                    .setPositiveButton(R.string.time_item_long_tap_while_syncing_pos_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            timePreferencesRepository.removeUploadBlocked();
                            // Unlike the long-click dialog, the positive button here goes to the
                            // swipe listener, and it uses the position captured when the swipe
                            // happened.
                            swipeListener.onSwipe(clockedTimes.get(position));
                        }
                    })
                    .setNegativeButton(R.string.time_item_long_tap_while_synching_neg_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            timePreferencesRepository.removeUploadBlocked();
                            ClockedTime clockedTime = clockedTimes.get(position);
                            timeStore.removeClockedTime(clockedTime);
                            timeStore.addClockedTime(clockedTime);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Receives an entry that the user chose to remove in the swipe dialog.
     */
    public interface ItemSwipeListener {
        void onSwipe(ClockedTime clockedTime);
    }

    /**
     * Receives an entry that the user chose to remove in the long-click dialog.
     */
    public interface ItemRemoveListener {
        void onRemove(ClockedTime clockedTime);
    }
}
