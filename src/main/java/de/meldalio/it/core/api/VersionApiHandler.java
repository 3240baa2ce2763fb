/*
 * Sends a signed version check through VersionApi, subscribing on IO and delivering on the main
 * thread. The constructors differ only in where the base URL comes from.
 */
package de.meldalio.it.core.api;

import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.MobileApiResponse;
import de.meldalio.it.core.persistence.PreferencesRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.TreeMap;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class VersionApiHandler extends ApiHandler {
    private VersionApi api;

    public VersionApiHandler(OkHttpClient okHttpClient, IBaseUrl baseUrl) throws InvalidUrlException {
        super(okHttpClient, baseUrl);
        this.api = this.retrofit.create(VersionApi.class);
    }

    public VersionApiHandler(OkHttpClient okHttpClient, PreferencesRepository preferencesRepository) throws InvalidUrlException {
        // The base URL comes from preferences; if it is empty, the superclass throws
        // InvalidUrlException.
        super(okHttpClient, preferencesRepository.getBaseUrl());
        this.api = this.retrofit.create(VersionApi.class);
    }

    @Deprecated
    public VersionApiHandler(OkHttpClient okHttpClient) {
        super(okHttpClient);
        this.api = this.retrofit.create(VersionApi.class);
    }

    public Observable<? extends MobileApiResponse> checkAppVersion(final String versionName, String buildName) {
        // The signed text is the sorted fields with no separators: version "1.2" and build "7"
        // give "Build7Version1.2". The same two values go out as query parameters. An IOException
        // from signing becomes an error Observable.
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("Version", versionName);
        fields.put("Build", buildName);
        String signature;
        try {
            signature = signatureBuilder(fields);
        } catch (IOException e) {
            Timber.e(e);
            return Observable.error(e);
        }
        return api.checkVersion(signature, versionName, buildName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

}
