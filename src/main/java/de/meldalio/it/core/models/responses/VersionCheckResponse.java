/*
 * Maps the JSON Result to a version-check outcome and offers one boolean test for each of the
 * three real outcomes. result starts as Default, and when it is Default or null, all three tests
 * return false.
 */
package de.meldalio.it.core.models.responses;

import com.google.gson.annotations.SerializedName;

/**
 * Represents the version check response
 */
public class VersionCheckResponse extends MobileApiResponse {

    public boolean isVersionOk() {return result == Result.VersionOK;}
    public boolean isUpdateRecommended() {return result == Result.RecommendUpdate;}
    public boolean isVersionInvalid() {return result == Result.VersionInvalid;}

    @SerializedName("Result")
    public Result result = Result.Default;

    public enum Result {
        VersionOK,
        RecommendUpdate,
        VersionInvalid,
        Default
    }
}
