/*
 * Stores app settings and the access token in one private SharedPreferences file, behind a single
 * lazily created instance. Typed properties and paired get/set methods each read or write one key.
 * Most setters apply the edit and then call notifyChanged on a shared DataSetObservable, so
 * observers added with addChangeObserver hear about the change. The access token is not kept under
 * one fixed key: AccessTokenResolver scans every key containing "accesstoken", and the token
 * setter and clearAccessToken remove such keys so the resolver sees only the intended value.
 */
package de.meldalio.it.core.persistence

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.database.DataSetObservable
import android.util.Log

import de.meldalio.it.core.api.BaseUrl
import de.meldalio.it.core.api.IBaseUrl
import de.meldalio.it.core.models.BuildType
import de.meldalio.it.core.plugin.PluginName

import java.util.Locale

@Suppress("DeprecatedCallableAddReplaceWith", "unused")
class PreferencesRepository {
    companion object {
        private const val FULLY_QUALIFIED_APPNAME: String = "fully_qualified_appname"
        private const val BUILDTYPE = "BUILDTYPE"
        private const val VERSION_NAME = "VERSION_NAME"
        private const val VERSION_CODE = "VERSION_CODE"
        private const val DEBUG_SESSION = "debug_session"
        private const val PROCUREMENT_ONBOARDING_VIEWED = "PROCUREMENT_ONBOARDING_VIEWED"
        private const val TAG = "PreferencesRepository"

        /**
         * Holds the one instance, so the Context given on the first getInstance call decides which
         * preferences and application are used.
         */
        private var instance: PreferencesRepository? = null

        private const val FEATURES = "FEATURES"
        private const val DEVICEID = "DEVICEID"
        private const val BASEURL = "BASEURL"
        private const val APPNAME = "APPNAME"

        @JvmStatic
        public fun getInstance(ctx: Context): PreferencesRepository {
            // Later calls ignore ctx and return the cached instance.
            if (instance == null) {
                instance = PreferencesRepository(ctx)
            }
            return instance!!
        }
    }

    private val preferences: SharedPreferences
    /**
     * Every setter except the debug session setters and saveUserCredentials calls notifyChanged
     * here after apply, so observers run on the calling thread.
     */
    private val observable = DataSetObservable()
    val application: Application
    val isDeviceRegistered: Boolean
        get() = accessToken.isNotEmpty() && accessToken.isNotBlank()
    var deviceId: Int
        @Deprecated("DeviceId is not used anymore.")
        get() = preferences.getInt(DEVICEID, 0)
        @Deprecated("DeviceId is not used anymore.")
        set(deviceId) {
            preferences.edit().putInt(DEVICEID, deviceId).apply()
            observable.notifyChanged()
        }
    /**
     * The setter writes the plain "accesstoken" key and removes every other key containing
     * "accesstoken", because the getter prefers a prefixed key and would return an older token.
     */
    var accessToken: String
        get() {
            // Resolves from a snapshot of all entries on each read, so the result follows whatever
            // keys other methods have written or removed.
            return AccessTokenResolver().resolve(preferences.all)
        }
        set(value) {
            val editor = preferences.edit()
            // This also queues removal of "accesstoken" itself, but the editor keeps one pending
            // change per key, so the putString below replaces that removal and the new value is
            // stored.
            preferences.all.keys.filter { it.contains("accesstoken") }.forEach { editor.remove(it) }
            editor
                    .putString("accesstoken", value)
                    .apply()
            observable.notifyChanged()
        }

    var appName: String
        @Deprecated("AppName is not used anymore")
        get() = preferences.getString(APPNAME, "")!!
        @Deprecated("AppName is not used anymore")
        set(appName) {
            preferences
                    .edit()
                    .putString(APPNAME, appName)
                    .apply()
            observable.notifyChanged()
        }
    var baseUrl: IBaseUrl
        get() {
            // A missing key gives "" rather than null, and that empty string is passed to BaseUrl.
            val url = preferences.getString(BASEURL, "")
            return BaseUrl(url)
        }
        set(url) {
            preferences
                    .edit()
                    .putString(BASEURL, url.baseUrlString)
                    .apply()
            observable.notifyChanged()
        }
    var buildType: BuildType
        get() {
            // With no stored value the default is RELEASE. A stored "debug" is uppercased to
            // "DEBUG" before valueOf, which throws if no BuildType has that name.
            val type = preferences.getString(BUILDTYPE, BuildType.RELEASE.name)!!
            return BuildType.valueOf(type.uppercase(Locale.getDefault()))
        }
        set(buildtype) {
            preferences
                    .edit()
                    .putString(BUILDTYPE, buildtype.name)
                    .apply()
            observable.notifyChanged()
        }
    var features: Set<PluginName>
        get() = preferences
                .getStringSet(FEATURES, HashSet())!!
                .mapNotNull {
                    // Unknown names are dropped with a warning rather than failing the whole read.
                    // For example, a stored {"A", "Unknown"} yields a set with only A if only A is
                    // a PluginName.
                    try {
                        PluginName.valueOf(it)
                    } catch (e: Exception) {
                        Log.w(TAG, "Exception occurred while getting feature \"$it\": ${e.javaClass.name}: ${e.message}")
                        null
                    }
                }
                .toSet()
        set(value) {
            // Enum names are stored, so renaming a PluginName makes older stored entries
            // unreadable by the getter above.
            val featureNames = value.map { it.name }.toSet()

            preferences
                    .edit()
                    .putStringSet(
                            FEATURES,
                            featureNames
                    )
                    .apply()
            observable.notifyChanged()
        }
    var appVersionName: String
        get() {
            return preferences.getString(VERSION_NAME, "")!!
        }
        set(versionName) {
            preferences
                    .edit()
                    .putString(VERSION_NAME, versionName)
                    .apply()
            observable.notifyChanged()
        }
    var appVersionCode: String
        get() {
            return preferences.getString(VERSION_CODE, "")!!
        }
        set(versionCode) {
            preferences
                    .edit()
                    .putString(VERSION_CODE, versionCode)
                    .apply()
            observable.notifyChanged()
        }

    @Deprecated("PublicKey is not used anymore")
    fun getPubKey(appname: String): String {
        // The key is the app name followed by "pubkey", and a missing key returns "".
        return preferences.getString(appname + "pubkey", "")!!
    }

    @Deprecated("Public Key is not used anymore. Function does nothing!")
    fun setPubKey(appName: String, key: String) {}
    @Deprecated("appname is not used anymore. Better use setAccessToken(token)", ReplaceWith("accessToken = encryptedAccTok"))
    fun setAccessToken(appname: String, encryptedAccTok: String) {
        accessToken = encryptedAccTok
    }

    @Deprecated("appname is not used anymore.", ReplaceWith("accessToken"))
    fun getAccessToken(appname: String): String {
        return accessToken
    }

    @Deprecated("appname is not used anymore.")
    fun clearAccessToken(appname: String) {
        // Removes only the prefixed and plain keys. Other keys containing "accesstoken" stay, and
        // the resolver can still return them.
        val editor = preferences.edit()
        editor.remove((appname + "accesstoken")).apply()
        editor.remove("accesstoken").apply()
        observable.notifyChanged()
    }

    /**
     * This is a substring match, not a pattern, so every key containing "accesstoken" goes,
     * including ones passed to setPushToken or saveUserCredentials. All removals share one editor,
     * and observers are notified.
     */
    fun clearAccessToken() {
        val accessTokenKeyPart = "accesstoken"
        val editor = preferences.edit()
        preferences
                .all
                .filterKeys { it.contains(accessTokenKeyPart) }
                .keys
                .forEach {
                    editor.remove(it)
                }
        editor.apply()
        observable.notifyChanged()
    }

    @Deprecated("Expire Date was never used.")
    fun setExpireDate(appname: String, expires: String) {
        preferences
                .edit()
                .putString(appname + "expiredate", expires)
                .apply()
        observable.notifyChanged()
    }

    @Deprecated("Expire Date was never used.")
    fun getExpireDate(appname: String): String {
        // Read from the app name followed by "expiredate", matching the key written by
        // setExpireDate.
        return preferences.getString(appname + "expiredate", "")!!
    }

    fun getFullyQualifiedAppName(): String {
        return preferences.getString(FULLY_QUALIFIED_APPNAME, "")!!
    }

    fun setFullyQualifiedAppName(fullyQualifiedAppname: String) {
        preferences.edit().putString(FULLY_QUALIFIED_APPNAME, fullyQualifiedAppname).apply()
        observable.notifyChanged()
    }

    @Deprecated("Procurement Plugin needs to set/get this in its own preferences")
    fun setProcurementOnboardingViewed(isDisplayed: Boolean) {
        preferences.edit()
                .putBoolean(PROCUREMENT_ONBOARDING_VIEWED, isDisplayed)
                .apply()
        observable.notifyChanged()
    }

    @Deprecated("Procurement Plugin needs to set/get this in its own preferences")
    fun wasProcurementOnboardingViewed(): Boolean {
        return preferences.getBoolean(PROCUREMENT_ONBOARDING_VIEWED, false)
    }

    fun setPushToken(tokenName: String, token: String) {
        // tokenName is used as the raw key in the shared file, so it can overwrite any other
        // setting with the same name.
        preferences.edit().putString(tokenName, token).apply()
        observable.notifyChanged()
    }

    fun getPushToken(tokenName: String): String {
        return preferences.getString(tokenName, "")!!
    }

    fun isDebugSessionActive(): Boolean {
        return preferences.getBoolean(DEBUG_SESSION, false)
    }

    fun setDebugSessionActive(status: Boolean) {
        // Unlike most setters, none of the debug session setters notify observers.
        preferences.edit().putBoolean(DEBUG_SESSION, status).apply()
    }

    fun addChangeObserver(observer: PreferenceDataSetObserver) {
        observable.registerObserver(observer)
    }

    fun removeChangeObserver(observer: PreferenceDataSetObserver) {
        observable.unregisterObserver(observer)
    }

    fun setDebugSessionActive() {
        preferences.edit().putBoolean(DEBUG_SESSION, true).apply()
    }

    fun setDebugSessionInActive() {
        preferences.edit().putBoolean(DEBUG_SESSION, false).apply()
    }

    private constructor(ctx: Context) {
        // MODE_PRIVATE keeps the file readable only by this app's user id.
        preferences = ctx.getSharedPreferences("TelekomInternals", Context.MODE_PRIVATE)
        // The cast throws ClassCastException if applicationContext is not an Application.
        application = ctx.applicationContext as Application
    }

    fun saveUserCredentials(key: String, encryptedUserCredentials: String) {
        // The caller chooses the key, and no observer is notified.
        preferences
                .edit()
                .putString(key, encryptedUserCredentials)
                .apply()
    }

    fun getUserCredentials(key: String): String {
        return preferences.getString(key, "")!!
    }

    @Deprecated("Function does nothing. Body is empty.")
    fun setDeviceRegistered(registered: Boolean) {}

    class AccessTokenResolver {
        /**
         * Only the three named prefixed keys and the plain key are used, matched ignoring case.
         * Any other key containing "accesstoken" is ignored. A prefixed key always overwrites, so
         * among several prefixed keys the last one in map iteration order wins. The plain key is
         * taken only if nothing has been found before it. For example, with {"accesstoken":"A",
         * "Timeaccesstoken":"B"}, visiting the plain key first gives A and then B, and visiting
         * the prefixed key first gives B and skips A, so both orders return B.
         */
        fun resolve(entriesMap: Map<String, *>): String {
            var accessToken = ""
            val accessTokens = entriesMap.entries.filter { it.key.contains("accesstoken") }
            for (entry in accessTokens) {
                if (entry.key.equals("MAppaccesstoken", ignoreCase = true)) {
                    // A non-String value under a matching key makes this cast throw.
                    accessToken = entry.value as String
                } else if (entry.key.equals("Timeaccesstoken", ignoreCase = true)) {
                    accessToken = entry.value as String
                } else if (entry.key.equals("ThankYouaccesstoken", ignoreCase = true)) {
                    accessToken = entry.value as String
                } else if (entry.key.equals("accesstoken", ignoreCase = true) && accessToken.isEmpty()) {
                    // the plain key is only taken while no token has been read yet
                    accessToken = entry.value as String
                }
            }
            // Returns "" when no matching key exists, which isDeviceRegistered reads as not
            // registered.
            return accessToken
        }
    }
}
