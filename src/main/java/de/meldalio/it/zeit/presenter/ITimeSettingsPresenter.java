/*
 * Settings contract: initial load, keeping or clearing times, registration by deep link or QR
 * code, and the wait switch.
 */
package de.meldalio.it.zeit.presenter;

public interface ITimeSettingsPresenter {

    void loadInitialData();

    void keepAllTimes();

    void clearAllTimes();

    void deepLinkRegistration(String deviceName, String baseUrl, String registrationToken);

    void waitSixtySecsSwitched(boolean isChecked);

    void scannedQrcode(String deviceName, String qrCode);
}
