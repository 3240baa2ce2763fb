/*
 * Wraps a ClockedTime so Gson writes it under the key "Data".
 */
package de.meldalio.it.zeit.models;

import com.google.gson.annotations.SerializedName;

public class TimePostRequest {
    @SerializedName("Data")
    ClockedTime data;

    public TimePostRequest(ClockedTime data) {
        this.data = data;
    }
}
