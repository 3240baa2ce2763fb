/*
 * Connects a ClockedTimesAdapter.ViewHolder to its row layout. It looks up six required views by
 * id, stores them in the holder's fields, and routes long clicks on the removable row to the
 * holder's onItemLongClick. unbind reverses this by clearing the fields and the listener, and it
 * may run only once.
 */
package de.meldalio.it.zeit.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.meldalio.it.zeit.R;

public class ClockedTimesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ClockedTimesAdapter.ViewHolder target;

  /**
   * Keeps the row view so that unbind can detach the long-click listener set on it.
   */
  private View view2131493051;

  @UiThread
  public ClockedTimesAdapter$ViewHolder_ViewBinding(final ClockedTimesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws an exception naming the field if the id is missing from the
    // layout or the view has another type.
    target.clockedTimeStateIV = Utils.findRequiredViewAsType(source, R.id.iv_clockedtime_state, "field 'clockedTimeStateIV'", ImageView.class);
    target.clockedTimeSyncIV = Utils.findRequiredViewAsType(source, R.id.iv_clockedtime_sync, "field 'clockedTimeSyncIV'", ImageView.class);
    target.clockedTimeDateTV = Utils.findRequiredViewAsType(source, R.id.tv_clockedtime_date, "field 'clockedTimeDateTV'", TextView.class);
    view = Utils.findRequiredView(source, R.id.ll_removable, "field 'swipeableView' and method 'onItemLongClick'");
    target.swipeableView = view;
    view2131493051 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onItemLongClick(p0);
      }
    });
    target.removeIconStart = Utils.findRequiredViewAsType(source, R.id.iv_remove_icon_start, "field 'removeIconStart'", ImageView.class);
    target.removeIconEnd = Utils.findRequiredViewAsType(source, R.id.iv_remove_icon_end, "field 'removeIconEnd'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ClockedTimesAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already set the target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.clockedTimeStateIV = null;
    target.clockedTimeSyncIV = null;
    target.clockedTimeDateTV = null;
    target.swipeableView = null;
    target.removeIconStart = null;
    target.removeIconEnd = null;

    view2131493051.setOnLongClickListener(null);
    view2131493051 = null;
  }
}
