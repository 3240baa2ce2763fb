/*
 * Reports whether the device's active network is a mobile or Wi-Fi connection; other network
 * types, no active network, or any exception all yield false, and each outcome is logged at info
 * level.
 */
package de.meldalio.it.core.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import timber.log.Timber;

public class NetworkManager {

    /**
     * Checks if the Internet is available or not.
     *
     * @param context the Android context
     * @return true if Internet is available / false if not
     */
    public static boolean isInternetAvailable(Context context) {
        int[] supportedNetworkTypes = {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI};
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // The active network is compared against each supported type in turn, so the method
            // returns true as soon as its type matches either one.
            for (int networkType : supportedNetworkTypes) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.getType() == networkType) {
                    Timber.i("Internet is available.");
                    return true;
                }
            }
        } catch (Exception e) {
            Timber.i("No Internet available.");
            return false;
        }
        Timber.i("No Internet available.");
        return false;
    }
}
