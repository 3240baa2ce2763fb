package de.meldalio.it.zeit.presenter;

/**
 * Actions offered by the time settings screen, including registration and clearing.
 */
public interface ITimeSettingsPresenter {

    void loadInitialData();

    void keepAllTimes();

    void clearAllTimes();

    void deepLinkRegistration(String registrationToken, String baseUrl, String user);

    void waitSixtySecsSwitched(boolean isChecked);

    void scannedQrcode(String registrationToken, String baseUrl);
}
