package de.meldalio.it.core.models.responses;

/**
 * Represents the simple api response without any result.
 */
public class SimpleApiResponse extends MobileApiResponse {


    public SimpleApiResponse() {

    }
    /**
     * Sets the primary error field, so getMobileApiError() returns this value.
     */
    public SimpleApiResponse(MobileApiError mobileApiError) {
        this.mobileApiError = mobileApiError;
    }
}
