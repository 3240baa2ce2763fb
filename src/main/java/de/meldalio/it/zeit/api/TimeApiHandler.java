/*
 * Sends clocked times to the time endpoint through a Retrofit proxy of TimeApi. Each constructor
 * passes ApiHandler a base URL, taken from stored preferences, from any IBaseUrl or from a
 * TimeBaseUrl. It then builds the proxy from the inherited retrofit field. postNewTime turns a
 * ClockedTime into JSON and returns the request as an Observable.
 */
package de.meldalio.it.zeit.api;

import com.google.gson.Gson;

import de.meldalio.it.core.api.ApiHandler;
import de.meldalio.it.core.api.IBaseUrl;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.MobileApiResponse;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.models.TimeBaseUrl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

public class TimeApiHandler extends ApiHandler {
    private final TimeApi api;

    public TimeApiHandler(OkHttpClient client, PreferencesRepository repository) throws InvalidUrlException {
        super(client, repository.getBaseUrl());
        api = retrofit.create(TimeApi.class);
    }

    public TimeApiHandler(OkHttpClient client, IBaseUrl baseUrl) throws InvalidUrlException {
        super(client, baseUrl);
        api = retrofit.create(TimeApi.class);
    }

    public TimeApiHandler(OkHttpClient client, TimeBaseUrl alternativeUrl) throws InvalidUrlException {
        super(client, alternativeUrl);
        api = retrofit.create(TimeApi.class);
    }

    public Observable<? extends MobileApiResponse> postNewTime(ClockedTime newTime) {
        Gson gson = new Gson();
        String model = gson.toJson(newTime);

        return api.postTime(model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
