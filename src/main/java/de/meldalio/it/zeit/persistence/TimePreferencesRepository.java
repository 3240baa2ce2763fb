/*
 * Stores small settings in the app's private SharedPreferences file, named after the package,
 * behind one shared instance. It holds the wait-sixty-seconds switch, which reads true until set,
 * and the server base URL, which reads as an empty string until set. It also holds the id of the
 * single clocked time whose upload is blocked.
 */
package de.meldalio.it.zeit.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import de.meldalio.it.zeit.models.ClockedTime;

public class TimePreferencesRepository {
    private static final String WAITSIXTYSECS = "WAITSIXTY";
    private static final String BASE_URL = "base_url";
    private static final String BLOCKUPLOAD = "block_upload";
    private SharedPreferences preferences;
    private static TimePreferencesRepository instance;

    private TimePreferencesRepository(Context context) {
        this.preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public static TimePreferencesRepository getInstance(Context context) {
        if (instance == null) {
            instance = new TimePreferencesRepository(context);
        }
        return instance;
    }

    public void setWaitSixtySecs(boolean checked) {
        preferences.edit().putBoolean(WAITSIXTYSECS, checked).apply();
    }

    public boolean getWaitSixtySecs() {
        return preferences.getBoolean(WAITSIXTYSECS, true);
    }

    public void setBaseUrl(String url) {
        preferences.edit().putString(BASE_URL, url).apply();
    }

    public String getBaseUrl() {
        return preferences.getString(BASE_URL, "");
    }

    /**
     * Only one time can be blocked at once, because a new call overwrites the stored id.
     */
    public void setBlockUpload(ClockedTime time) {
        preferences.edit().putLong(BLOCKUPLOAD, time.getId()).apply();
    }

    public void removeUploadBlocked() {
        // Uses commit, so the removal is written before the method returns, unlike the apply calls
        // elsewhere.
        preferences.edit().remove(BLOCKUPLOAD).commit();
    }

    /**
     * A stored 0 means no block, so a time with id 0 is never reported as blocked; any other time
     * matches only when its id equals the stored one.
     */
    public boolean isUploadBlocked(ClockedTime time) {
        return preferences.getLong(BLOCKUPLOAD, 0) != 0
                && time.getId() == preferences.getLong(BLOCKUPLOAD, 0);
    }
}
