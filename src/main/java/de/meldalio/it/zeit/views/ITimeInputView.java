package de.meldalio.it.zeit.views;

import android.content.Context;

/**
 * Common UI methods for both TimeInput Pages
 */
public interface ITimeInputView {

    /**
     * Lets presenters reach resources and system services through the view.
     */
    Context getContext();

    void showSecondTick(int progress);

    /**
     * existingTimeText is the formatted time of the entry already in that minute; it fills the %s
     * of the error message. The future-time error takes no text.
     */
    void showSameMinuteError(String existingTimeText);

    void showTimeInFutureError();
}
