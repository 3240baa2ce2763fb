/*
 * Wraps RegistrationApi calls in Observables that subscribe on the IO scheduler and deliver on the
 * Android main thread. The registration calls send the device's public key, read from the keystore
 * under Constants.ALIAS, as Base64 text in a "PublicKey" form part. The authorization and
 * push-token calls instead sign their fields with signatureBuilder and send the result as
 * M-Signature. Both constructors create the API from the Retrofit instance that super() has just
 * built, so that step must stay after the super() call.
 */
package de.meldalio.it.core.api;

import android.os.Build;
import android.util.Base64;

import de.meldalio.it.core.helpers.Constants;
import de.meldalio.it.core.helpers.CryptoUtil;
import de.meldalio.it.core.models.PushToken;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.MobileApiResponse;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.security.PublicKey;
import java.util.TreeMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import timber.log.Timber;

public class RegistrationApiHandler extends ApiHandler {
    private RegistrationApi api;

    public RegistrationApiHandler(@NonNull OkHttpClient client, @NonNull IBaseUrl baseUrl) throws InvalidUrlException {
        super(client, baseUrl);
        api = this.retrofit.create(RegistrationApi.class);
    }

    @Deprecated
    public RegistrationApiHandler(OkHttpClient okHttpClient) {
        super(okHttpClient);
        api = this.retrofit.create(RegistrationApi.class);
    }

    public Observable<? extends MobileApiResponse> registerManagedDevice(String userName, String appName, String registrationToken, String deviceName,
                                                                         String deviceManufacturer) {
        Timber.i("Register managed device.");
        // The keystore is read synchronously on the calling thread. A missing key becomes an empty
        // string, and that string is still sent.
        PublicKey publicKey = CryptoUtil.publicKeyFromKeystore(Constants.ALIAS);
        String base64Key = publicKey != null ? Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP) : "";
        RequestBody userNameRequest = RequestBody.create(MediaType.parse("text/plain"), userName);
        RequestBody appNameRequest = RequestBody.create(MediaType.parse("text/plain"), appName);
        RequestBody platform = RequestBody.create(MediaType.parse("text/plain"), "Android");
        RequestBody deviceNameRequest = RequestBody.create(MediaType.parse("text/plain"), "");
        RequestBody deviceManufacturerRequest = RequestBody.create(MediaType.parse("text/plain"), Build.MANUFACTURER);
        RequestBody deviceModelRequest = RequestBody.create(MediaType.parse("text/plain"), Build.MODEL);
        RequestBody mdm = RequestBody.create(MediaType.parse("text/plain"), "AirWatch");
        RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), base64Key);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("PublicKey", "PublicKey", requestBody);
        // This goes to /RegistrationIWA, which carries no Authorization header and gets none from
        // the interceptor.
        return api.registerDeviceIWA(appNameRequest, platform, deviceNameRequest, deviceManufacturerRequest, deviceModelRequest, mdm, filePart)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<? extends MobileApiResponse> getAuthorizations() {
        return api.getAuthorizations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<? extends MobileApiResponse> getAuthorizationForFeature(String scopeName, String redirectUri) {
        // SHA-256 gives 32 bytes, whose Base64 form is 44 characters. The sorted fields then form
        // "FeatureName" + scopeName + "Hash" + that string. The same hash string goes out as the
        // Hash part, and scopeName fills the path.
        byte[] redirectUriHash = createHashFrom(redirectUri);
        String hashRedirectUri = Base64.encodeToString(redirectUriHash, Base64.NO_WRAP);

        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("FeatureName", scopeName);
        fields.put("Hash", hashRedirectUri);
        String signature;
        // An IOException from signing becomes an error Observable. A signing failure that returns
        // "" still sends the request, with an empty M-Signature.
        try {
            signature = signatureBuilder(fields);
        } catch (IOException e) {
            Timber.e(e);
            return Observable.error(e);
        }

        RequestBody hash = RequestBody.create(MediaType.parse("text/plain"), hashRedirectUri);
        return api.getAuthForApp(signature, scopeName, hash)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<? extends MobileApiResponse> registerUnmanagedDevice(String deviceName, String registrationToken) {
        Timber.i("Register unmanaged device.");

        // The keystore read runs on the IO scheduler inside the chain, so the keystore is not
        // touched until someone subscribes.
        return Observable.just(Constants.ALIAS)
                .subscribeOn(Schedulers.io())   //Keystore shall be read on another thread. not UI Thread
                .unsubscribeOn(Schedulers.io())
                .map(new Function<String, PublicKey>() {
                    @Override
                    public PublicKey apply(@NonNull String key) throws Exception {
                        return CryptoUtil.publicKeyFromKeystore(key);
                    }
                })
                .map(new Function<PublicKey, String>() {
                    @Override
                    public String apply(@NonNull PublicKey publicKey) throws Exception {
                        if (publicKey != null) {
                            return Base64.encodeToString(publicKey.getEncoded(), Base64.NO_WRAP);
                        } else {
                            // A null key ends the chain with an error delivered to onError.
                            throw new NullPointerException("PublicKey is Null!");
                        }
                    }
                })
                .concatMap(new Function<String, ObservableSource<? extends MobileApiResponse>>() {
                    @Override
                    public ObservableSource<? extends MobileApiResponse> apply(@NonNull String key) throws Exception {
                        // An empty encoded key ends in an error Observable instead of a request.
                        if (!key.equals("")) {
                            // The registration token gets the same "M-Token " prefix that the
                            // interceptor uses. The interceptor adds no token here because the
                            // path contains "Registration".
                            String bearerToken = "M-Token " + registrationToken;
                            RequestBody appNamePart = RequestBody.create(MediaType.parse("text/plain"), "Time");
                            RequestBody platform = RequestBody.create(MediaType.parse("text/plain"), "Android");
                            RequestBody deviceNamePart = RequestBody.create(MediaType.parse("text/plain"), deviceName);
                            RequestBody deviceManufacturer = RequestBody.create(MediaType.parse("text/plain"), Build.MANUFACTURER);
                            RequestBody deviceModel = RequestBody.create(MediaType.parse("text/plain"), Build.MODEL);
                            RequestBody mdm = RequestBody.create(MediaType.parse("text/plain"), "Unmanaged");
                            RequestBody requestBody = RequestBody.create(MediaType.parse("text/plain"), key);
                            MultipartBody.Part filePart = MultipartBody.Part.createFormData("PublicKey", "PublicKey", requestBody);

                            // This inner observeOn is what moves results to the main thread,
                            // because concatMap emits on whatever thread the inner source emits
                            // on.
                            return api.registerUnmanagedDevice(bearerToken, appNamePart, platform, deviceNamePart, deviceManufacturer, deviceModel, mdm, filePart)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread());
                        } else {
                            return Observable.error(new Exception("PublicKey was empty"));
                        }
                    }
                });
    }

    public Observable<? extends MobileApiResponse> sendPushToken(final PushToken pushToken) {
        // The signature covers only "PushToken" followed by the token value, while the whole
        // PushToken object is sent as the body.
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("PushToken", pushToken.getPushToken());
        String signature;
        try {
            signature = signatureBuilder(fields);
        } catch (IOException e) {
            Timber.e(e);
            return Observable.error(e);
        }
        // Putting observeOn before subscribeOn makes no difference: the call still subscribes on
        // IO and delivers on the main thread.
        return api.sendPushToken(signature, pushToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io());
    }
}
