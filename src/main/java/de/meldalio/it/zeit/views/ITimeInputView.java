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

    void showSecondTick(int second);

    /**
     * errorMsg is shown as passed; the future-time error takes no text.
     */
    void showSameMinuteError(String errorMsg);

    void showTimeInFutureError();
}
