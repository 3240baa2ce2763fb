/*
 * Implements IWhoAmIApiHandler on top of WhoAmIApi. Each constructor creates the API after
 * super(), with the base URL given directly, read from preferences, or fixed in the superclass.
 */
package de.meldalio.it.core.api;

import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.WhoAmIResponse;
import de.meldalio.it.core.persistence.PreferencesRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import timber.log.Timber;

public class WhoAmIApiHandler extends ApiHandler implements IWhoAmIApiHandler {
    private WhoAmIApi api;

    public WhoAmIApiHandler(OkHttpClient okHttpClient, IBaseUrl baseUrl) throws InvalidUrlException {
        super(okHttpClient, baseUrl);
        this.api = this.retrofit.create(WhoAmIApi.class);
    }

    public WhoAmIApiHandler(OkHttpClient okHttpClient, PreferencesRepository preferencesRepository) throws InvalidUrlException {
        super(okHttpClient, preferencesRepository.getBaseUrl());
        this.api = this.retrofit.create(WhoAmIApi.class);
    }

    @Deprecated
    public WhoAmIApiHandler(OkHttpClient okHttpClient) {
        super(okHttpClient);
        this.api = this.retrofit.create(WhoAmIApi.class);
    }

    @Override
    public Observable<WhoAmIResponse> requestProfileData() {
        Timber.i("Request profile data.");
        // The call has no parameters of its own; the client's interceptors add the Authorization
        // header. It subscribes on IO and delivers on the main thread.
        return api.getWhoAmI()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
