package de.meldalio.it.zeit.api;

import de.meldalio.it.core.models.responses.SimpleApiResponse;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit endpoint; the JSON travels as the form field "Data", not as a request body.
 */
public interface TimeApi {
    /**
     * Posts a new time in ClockedTime model.
     *
     * @param clockedTimeJson ClockedTime serialized as JSON
     * @return {@link SimpleApiResponse}
     */
    @FormUrlEncoded
    @POST("/Time")
    Observable<SimpleApiResponse> postTime(@Field("Data") String clockedTimeJson);
}
