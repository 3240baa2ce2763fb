/*
 * Declares the parameterless GET /WhoAmI call, which returns a WhoAmIResponse.
 */
package de.meldalio.it.core.api;

import de.meldalio.it.core.models.responses.WhoAmIResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface WhoAmIApi {
    @GET("/WhoAmI")
    Observable<WhoAmIResponse> getWhoAmI();
}
