/*
 * Declares GET /Version, which sends the version name and build as query parameters and their
 * signature as M-Signature.
 */
package de.meldalio.it.core.api;

import de.meldalio.it.core.models.responses.VersionCheckResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface VersionApi {
    @GET("/Version")
    Observable<VersionCheckResponse> checkVersion(@Header("M-Signature") String signature,
                                                  @Query("Version") String version,
                                                  @Query("Build") String build);

}
