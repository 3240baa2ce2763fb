/*
 * Builds OkHttp client builders for the API handlers. A private method sets certificate pinning
 * from a replaceable factory and 60-second timeouts, and limits the client to HTTP/1.1. It also
 * adds a chain of application interceptors: these add the Authorization, M-Version and M-Agent
 * headers, and they feed the M-RefreshToken header, the status code and the M-VersionCheck header
 * of each response into PreferencesRepository and two LiveData singletons. OkHttp runs application
 * interceptors in the order they are added. So requests pass the header adders from top to bottom,
 * and responses come back through them from bottom to top. The public methods return the builder
 * unbuilt, so callers can still add to it.
 */
package de.meldalio.it.core.api;

import android.util.Base64;

import com.google.gson.Gson;

import de.meldalio.it.core.api.pinning.DefaultCertificatePinnerFactory;
import de.meldalio.it.core.api.pinning.ICertificatePinnerFactory;
import de.meldalio.it.core.models.BuildType;
import de.meldalio.it.core.models.headers.MAgent;
import de.meldalio.it.core.models.headers.MVersion;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.core.version.VersionCheckResult;
import de.meldalio.it.core.version.VersionCheckResultLiveData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import timber.log.Timber;

/**
 * The OkHttpClientProvider provides the OkHttpClient to make API calls.
 */
public class OkHttpClientProvider {

    /**
     * This static field is shared by all callers and is read each time a builder is made, so an
     * injected factory affects only builders created after the injection.
     */
    private static ICertificatePinnerFactory sPinnerFactory = new DefaultCertificatePinnerFactory();

    private OkHttpClientProvider() {
    }

    /**
     * Injects a Factory that is used to create {@link okhttp3.CertificatePinner} instances.
     *
     * @param pinnerFactory The injected Factory. May not be <code>null</code>!
     */
    public static void injectCertificatePinner(ICertificatePinnerFactory pinnerFactory) {
        sPinnerFactory = pinnerFactory;
    }

    /**
     * Returns the OkHttpClient that provides the CertificatePinner and basic interceptors like accessToken, headerAmender
     * and version with additional logging interceptor.
     *
     * @param preferencesRepository The PreferencesRepo to provide proper accessToken etc.
     * @return Proper OkHttpClient to query endpoints.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(PreferencesRepository preferencesRepository) {
        // QA and DEBUG builds log bodies, other builds log headers only, with the access token's
        // headers redacted. The logger is added after the default interceptors, so it sees the
        // Authorization, M-Version and M-Agent headers they add.
        if (preferencesRepository.getBuildType() == BuildType.QA || preferencesRepository.getBuildType() == BuildType.DEBUG) {
            return defaultOkHttpClientBuilder(preferencesRepository).addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Timber.i(message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BODY));
        } else {
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Timber.i(message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.HEADERS);
            logging.redactHeader("Authorization");
            logging.redactHeader("M-RefreshToken");
            return defaultOkHttpClientBuilder(preferencesRepository).addInterceptor(logging);
        }
    }

    /**
     * @param preferencesRepository The PreferencesRepo to provide proper accessToken etc.
     * @return Proper OkHttpClient to query endpoints.
     * @see #getOkHttpClientBuilder(PreferencesRepository)
     */
    public static OkHttpClient.Builder getLoggingOkHttpClientBuilder(PreferencesRepository preferencesRepository) {
        // Despite its name, this returns the default builder with no logging interceptor; pinning
        // and all default interceptors are still in place.
        return defaultOkHttpClientBuilder(preferencesRepository);
    }

    private static OkHttpClient.Builder defaultOkHttpClientBuilder(final PreferencesRepository preferencesRepository) {
        // The first interceptor added is the outermost: it sees the request first and the response
        // last.
        return new OkHttpClient.Builder()

                .certificatePinner(sPinnerFactory.createCertificatePinner(preferencesRepository.getApplication()))

                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // This is the outermost interceptor, so it sees the response after the
                        // status check below. A 401 that carries M-RefreshToken first has the
                        // stored token cleared there, and the header is then compared against the
                        // cleared value here. Only a differing value is written.
                        final Response response = chain.proceed(chain.request());
                        final String token = response.header("M-RefreshToken");
                        if (token != null && !token.equals(preferencesRepository.getAccessToken())) {
                            preferencesRepository.setAccessToken(token);
                        }
                        return response;
                    }
                })

                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());

                        final int statusCode = response.code();
                        // Status 666 and 401 both clear the stored token and post TokenInvalid.
                        // The response is still returned unchanged to the caller.
                        if (statusCode == 666 || statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            preferencesRepository.clearAccessToken();
                            InvalidTokenLiveData.INSTANCE.postValue(InvalidTokenLiveData.InvalidTokenError.TokenInvalid);
                        }
                        return response;
                    }
                })

                // Access Token Interceptor
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        final Request originalRequest = chain.request();
                        // A path segment that contains "Registration" skips the token, which
                        // covers /Registration, /RegistrationToken and /RegistrationIWA. Because
                        // addHeader appends rather than replaces, this keeps the Authorization
                        // header that some of those calls pass themselves from being doubled.
                        for (String path : originalRequest.url().pathSegments()) {
                            if (path.contains("Registration")) {
                                return chain.proceed(originalRequest);
                            }
                        }

                        // The token is read on each request, so a value stored by the refresh
                        // interceptor is used from the next request on.
                        final String accessToken = preferencesRepository.getAccessToken();
                        Request newRequest = originalRequest.newBuilder()
                                .addHeader("Authorization", "M-Token " + accessToken)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })

                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        final Request originalRequest = chain.request();
                        // The version name and code are written as Gson JSON, then Base64-encoded
                        // without line breaks so the result can be a single header value.
                        final MVersion version = new MVersion(
                                preferencesRepository.getAppVersionName(),
                                preferencesRepository.getAppVersionCode());

                        Gson gson = new Gson();
                        String json = gson.toJson(version, MVersion.class);
                        final String versionBase64 = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);

                        Request newRequest = originalRequest.newBuilder()
                                .addHeader("M-Version", versionBase64)
                                .build();
                        return chain.proceed(newRequest);
                    }
                })

                // Agent Header Amender
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // M-Agent is rebuilt on every request from the fully qualified app name
                        // and the version name.
                        Request newRequest = chain.request().newBuilder().addHeader("M-Agent",
                                new MAgent(
                                        preferencesRepository.getFullyQualifiedAppName(),
                                        preferencesRepository.getAppVersionName())
                                        .getAgentString()).build();
                        return chain.proceed(newRequest);
                    }
                })

                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // This is the innermost interceptor, so it handles each response first.
                        // Every response posts a result.
                        final Response response = chain.proceed(chain.request());
                        // A missing header, or a value that is not a constant name, counts as
                        // VersionNotChecked.
                        final String feedback = response.header("M-VersionCheck",
                                VersionCheckResult.VersionNotChecked.name());
                        VersionCheckResult result = VersionCheckResult.VersionNotChecked;
                        try {
                            result = VersionCheckResult.valueOf(feedback);
                        } catch (IllegalArgumentException e) {
                            // an unknown value keeps VersionNotChecked
                        }
                        VersionCheckResultLiveData.INSTANCE.postValue(result);

                        return response;
                    }
                })

                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)

                .protocols(Collections.singletonList(Protocol.HTTP_1_1));
    }
}
