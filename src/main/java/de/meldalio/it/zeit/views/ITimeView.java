package de.meldalio.it.zeit.views;

import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

import de.meldalio.it.zeit.models.ClockedTime;

import java.util.List;

/**
 * Defines common UI methods for the time views
 */
public interface ITimeView {

    void setData(List<ClockedTime> times);

    /**
     * callback may be null when the action has nothing to run.
     */
    void showSnackbar(@StringRes int messageRes, @StringRes int actionRes, @Nullable Runnable callback);
}
