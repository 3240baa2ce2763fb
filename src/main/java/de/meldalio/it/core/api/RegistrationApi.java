/*
 * Describes the registration and authorization endpoints for Retrofit, each returning an RxJava
 * Observable decoded by Gson. The three device registration calls send multipart text parts and a
 * "PublicKey" part. /Registration and /RegistrationToken take their Authorization header as a
 * parameter, and /RegistrationIWA sends none. The access-token interceptor skips all three,
 * because each path contains "Registration". The paths start with "/", so Retrofit resolves them
 * against the host of the base URL and drops any path the base URL has.
 */
package de.meldalio.it.core.api;

import de.meldalio.it.core.models.PushToken;
import de.meldalio.it.core.models.responses.AuthorizationsResponse;
import de.meldalio.it.core.models.responses.RegistrationResponse;
import de.meldalio.it.core.models.responses.SimpleApiResponse;
import de.meldalio.it.core.models.responses.SingleAuthorizationsResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;

public interface RegistrationApi {

    @Multipart
    @POST("/Registration")
    Observable<RegistrationResponse> registerDevice(
            @Header("Authorization") String bearerToken,
            @Part("UserName") RequestBody userName,
            @Part("AppName") RequestBody appName,
            @Part("Platform") RequestBody platform,
            @Part("DeviceName") RequestBody deviceName,
            @Part("DeviceManufacturer") RequestBody deviceManufacturer,
            @Part("DeviceModel") RequestBody deviceModel,
            @Part("MDM") RequestBody mdm,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("/RegistrationToken")
    Observable<RegistrationResponse> registerUnmanagedDevice(
            @Header("Authorization") String bearerToken,
            @Part("AppName") RequestBody appName,
            @Part("Platform") RequestBody platform,
            @Part("DeviceName") RequestBody deviceName,
            @Part("DeviceManufacturer") RequestBody deviceManufacturer,
            @Part("DeviceModel") RequestBody deviceModel,
            @Part("MDM") RequestBody mdm,
            @Part MultipartBody.Part file
    );

    @Multipart
    @POST("/RegistrationIWA")
    Observable<RegistrationResponse> registerDeviceIWA(
            @Part("AppName") RequestBody appName,
            @Part("Platform") RequestBody platform,
            @Part("DeviceName") RequestBody deviceName,
            @Part("DeviceManufacturer") RequestBody deviceManufacturer,
            @Part("DeviceModel") RequestBody deviceModel,
            @Part("MDM") RequestBody mdm,
            @Part MultipartBody.Part file
    );

    /**
     * The handler puts a signature over the push token value in M-Signature; the body is sent as
     * Gson JSON.
     */
    @POST("/PushToken")
    Observable<SimpleApiResponse> sendPushToken(@Header("M-Signature") String signature, @Body PushToken pushToken);

    /**
     * {feature} fills the path segment, while Hash goes as a multipart text part.
     */
    @Multipart
    @POST("/Authorizations/{feature}")
    Observable<SingleAuthorizationsResponse> getAuthForApp(
            @Header("M-Signature") String signature,
            @Path("feature") String feature,
            @Part("Hash") RequestBody hash
    );

    /**
     * This call takes no parameters; authorization comes only from the header the client's
     * interceptor adds.
     */
    @GET("/Authorizations")
    Observable<AuthorizationsResponse> getAuthorizations();
}
