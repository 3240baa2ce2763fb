/*
 * Maps the JSON Result array to AppFeature entries and inherits the error lookup from
 * MobileApiResponse; getAppFeatures returns the stored array itself, not a copy.
 */
package de.meldalio.it.core.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the authorizations response
 */
public class AuthorizationsResponse extends MobileApiResponse {

    @SerializedName("Result")
    private AppFeature[] appFeatures;

    public AuthorizationsResponse(AppFeature[] appFeatures) {
        this.appFeatures = appFeatures;
    }

    public AppFeature[] getAppFeatures() {
        return appFeatures;
    }
}
