/*
 * Shared string keys, app names, permission request codes, an intent action and two byte arrays
 * used across the app.
 */
package de.meldalio.it.core.helpers;

public class Constants {
    public final static String ALIAS              = "TelekomInternals";
    public final static String CREDENTIALSDIVIDER = "---";
    public final static String MYPORTAL           = "myportal";
    public final static String TYAPPNAME          = "ThankYou";

    /**
     * Distinct request codes let a permission result callback tell the camera request apart from
     * the fine location request.
     */
    public static final int CAMERA_PERMISSIONS_REQUEST_CODE = 1001;
    public static final int ACCESS_FINE_LOCATION_PERMISSION_REQUEST_CODE = 1002;
    public static final String ZAPP_NAME = "Time";
    public static final String MAPPNAME = "MApp";

    public static final String DOCUMENT_PATH    = "documentFilePath";

    public static final String AW_MAPP             = "AWMapp";
    public static final String QLIKSENSE           = "qliksense";
    public static final String YAM                 = "youandme";
    /**
     * The full action string is namespaced under the app package, so it does not clash with
     * actions from other apps.
     */
    public static final String ACTION_START_PLUGIN_REGISTRATION = "de.meldalio.it.START_PLUGIN_REGISTRATION";

    // Account name bytes
    public static byte[] ACCOUNT_NAME_BYTES = {46, 92, 117, 115, 101, 114};

    // Account password bytes
    public static byte[] ACCOUNT_PASSWORD_BYTES = {67, 72, 65, 78, 71, 69, 95, 77, 69};
}
