/*
 * Holds one feature entry, with app name, feature name and public key, read by Gson from the
 * authorizations response or built directly. getPubKey returns an empty string when no key is
 * stored, while the other getters return their fields unchanged, which may be null.
 */
package de.meldalio.it.core.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Represents a single app feature from the authorizations response
 */
public class AppFeature {

    @SerializedName("AppName")
    private String appName;

    @SerializedName("FeatureName")
    private String featureName;

    @SerializedName("PublicKey")
    private String pubKey;

    public AppFeature(String appName, String featureName, String pubKey) {
        this.appName = appName;
        this.featureName = featureName;
        this.pubKey = pubKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getPubKey() {
        return pubKey == null ? "" : pubKey;
    }
}
