package de.meldalio.it.zeit.views;

/**
 * Defines UI behaviour for the Settings page
 */
public interface ITimeSettingsView {

    /**
     * Sets the switch state; isChecked is passed straight through.
     */
    void setWaitSixtySecsSwitch(boolean isChecked);

    void showQrCodeRegistration();
    void hideQrCodeRegistration();

    void showQrCodeNotAcceptedError();

    void showRegistrationLoading();
    void hideRegistrationLoading();
    void showRegistrationSuccess();
    void showRegistrationError();

    void setIsDeviceRegistered(boolean isRegistered);

    /**
     * offerKeepOption decides whether the dialog also offers a button to keep the times.
     */
    void showConfirmationDialogToClearTimes(boolean offerKeepOption);
}
