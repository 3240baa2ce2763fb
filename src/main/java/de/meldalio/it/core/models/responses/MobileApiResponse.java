/*
 * Base class for API responses, accepting the error object under either JSON key spelling,
 * MobileApiError or MobileAPIError. getMobileApiError prefers the mobileApiError field and falls
 * back to the other only when that field is null.
 */
package de.meldalio.it.core.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Abstract superclass for any response that also transports a MobileApiError
 */
public abstract class MobileApiResponse {

    @SerializedName("MobileAPIError")
    protected MobileApiError fallbackMobileApiError;

    @SerializedName("MobileApiError")
    protected MobileApiError mobileApiError;

    protected MobileApiResponse() {
    }

    public MobileApiError getMobileApiError() {
        return mobileApiError != null ? mobileApiError : fallbackMobileApiError;
    }
}
