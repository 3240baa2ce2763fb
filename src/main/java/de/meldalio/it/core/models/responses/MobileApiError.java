/*
 * Carries the success flag and message list of an API error block, stored under the JSON keys
 * Succeeded and Messages. The constructor stores its arguments as given, so isSuccessful returns
 * null when null was passed, and unboxing that result would throw.
 */
package de.meldalio.it.core.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Handles a mobileapierror response
 */
public final class MobileApiError {
    @SerializedName("Succeeded")
    private Boolean success = false;

    @SerializedName("Messages")
    private String[] errorMessages;

    public MobileApiError(Boolean success, String[] errorMessages) {
        this.success = success;
        this.errorMessages = errorMessages;
    }

    public String[] getErrorMessages() {
        return errorMessages;
    }

    public Boolean isSuccessful() {
        return success;
    }
}
