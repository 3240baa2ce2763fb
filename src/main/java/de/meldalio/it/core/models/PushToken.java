/*
 * Wraps a push token string, which Gson serializes under the JSON key PushToken.
 */
package de.meldalio.it.core.models;

import com.google.gson.annotations.SerializedName;

public class PushToken {

    @SerializedName("PushToken")
    String pushToken;

    public PushToken(String pushToken) { this.pushToken = pushToken; }

    public String getPushToken() { return pushToken; }
}
