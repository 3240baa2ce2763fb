/*
 * Registers the device with the backend through a RegistrationApiHandler, as a managed or an
 * unmanaged device, and on success fetches the device's authorizations. Each authorized feature's
 * public key and the set of known feature names are written to the PreferencesRepository, which
 * also holds the registered flag that decides whether a managed registration is attempted at all.
 * The public Observables subscribe on the io scheduler and deliver on the Android main thread.
 * Sending the push token subscribes on its own and only logs the result.
 */
package de.meldalio.it.core.helpers;

import android.util.ArraySet;

import com.google.firebase.iid.FirebaseInstanceId;

import de.meldalio.it.core.api.IBaseUrl;
import de.meldalio.it.core.api.RegistrationApiHandler;
import de.meldalio.it.core.models.PushToken;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.AppFeature;
import de.meldalio.it.core.models.responses.AuthorizationsResponse;
import de.meldalio.it.core.models.responses.MobileApiError;
import de.meldalio.it.core.models.responses.MobileApiResponse;
import de.meldalio.it.core.models.responses.SimpleApiResponse;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.core.plugin.PluginName;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;

import timber.log.Timber;

@Deprecated
public class RegistrationHelper {

	/**
	 * Built in the constructor; every network call in this class goes through it.
	 */
	private final RegistrationApiHandler registrationApiHandler;

	private PreferencesRepository preferencesRepository;

	public RegistrationHelper(PreferencesRepository preferencesRepository, OkHttpClient okHttpClient) {
		this.preferencesRepository = preferencesRepository;
		registrationApiHandler = new RegistrationApiHandler(okHttpClient);
	}
	/**
	 * InvalidUrlException can only come from the handler's constructor, which receives the given
	 * base URL.
	 */
	public RegistrationHelper(PreferencesRepository preferencesRepository, OkHttpClient okHttpClient, IBaseUrl baseUrl) throws InvalidUrlException {
		this.preferencesRepository = preferencesRepository;
		registrationApiHandler = new RegistrationApiHandler(okHttpClient, baseUrl);
	}
	
	/**
	 * Requests all authorizations features and then stores the according features in the preferences.
	 *
	 * @return An {@link Observable} containing only a successful {@link SimpleApiResponse}
	 */
	private Observable<? extends MobileApiResponse> authorizeDevice() {
		// A response that is not an AuthorizationsResponse becomes an empty array, so toList
		// yields an empty list, an empty feature set is saved, and a success response is still
		// emitted. For example, features "A" and "B" store two public keys and then save the set
		// {A, B}.
		return registrationApiHandler
				.getAuthorizations()
				.map(new Function<MobileApiResponse, AppFeature[]>() {
					@Override
					public AppFeature[] apply(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
						if (mobileApiResponse instanceof AuthorizationsResponse) {
							AppFeature[] appFeatures = ((AuthorizationsResponse) mobileApiResponse).getAppFeatures();

							for (AppFeature appFeature : appFeatures) {
								Timber.d("Feature " + appFeature.getFeatureName());
								Timber.d("PubKey: " + appFeature.getPubKey());
							}

							return appFeatures;
						}

						return new AppFeature[0];
					}
				})
				.flatMap(new Function<AppFeature[], ObservableSource<AppFeature>>() {
					@Override
					public ObservableSource<AppFeature> apply(@NonNull AppFeature[] appFeatures) throws Exception {
						return Observable.fromArray(appFeatures);
					}
				})
				.map(new Function<AppFeature, String>() {
					@Override
					public String apply(@NonNull AppFeature responseFeature) throws Exception {
						String pubKey = responseFeature.getPubKey();

						// Storing the key is a side effect of this step; only the feature name
						// travels on to the list.
						savePubKey(responseFeature.getFeatureName(), pubKey);

						return responseFeature.getFeatureName();
					}
				})
				.toList()
				.map(new Function<List<String>, SimpleApiResponse>() {
					@Override
					public SimpleApiResponse apply(@NonNull List<String> responseFeatures) throws Exception {
						// The HashSet drops duplicate feature names before they are converted.
						Set<String> features = new HashSet<>(responseFeatures);
						saveFeatures(features);
						// The emitted response always reports success with no messages; errors
						// from the request reach the subscriber as an error instead.
						return new SimpleApiResponse(new MobileApiError(true, new String[0]));
					}
				})
				.toObservable();

	}

	private void saveFeatures(Set<String> features) {
		Set<PluginName> pluginNames = new ArraySet<>();

		for (String feature : features) {
			// A feature this app does not know is left out, so the known ones are still saved.
			try {
				pluginNames.add(PluginName.valueOf(feature));
			} catch (IllegalArgumentException ignored) {
			}
		}

		// The converted set is handed over even when it is empty.
		preferencesRepository.setFeatures(pluginNames);
	}


	public Observable<? extends MobileApiResponse> registerManagedDevice(String pairingCode, String oauthCode, String challenge, String clientId,
	                                                                     String encodedFeatures) {
		// A device already marked as registered skips registration and the push token, and only
		// refreshes its authorizations.
		if (!deviceRegistered()) {
			return registrationApiHandler
					.registerManagedDevice(pairingCode, oauthCode, challenge, clientId, encodedFeatures)
					.concatMap(new Function<MobileApiResponse, ObservableSource<? extends MobileApiResponse>>() {
						@Override
						public ObservableSource<? extends MobileApiResponse> apply(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
							// A failed registration is passed through unchanged so the caller sees
							// the server's error; authorization only follows success.
							if (!mobileApiResponse.getMobileApiError().isSuccessful()) {
								return Observable.just(mobileApiResponse);
							}
							return authorizeDevice();
						}
					})
					.doOnNext(new Consumer<MobileApiResponse>() {
						@Override
						public void accept(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
							// The flag reflects the final response, which is the authorization
							// result after a successful registration or the failure response
							// otherwise, and it is set before the push token is sent.
							setDeviceRegistered(mobileApiResponse.getMobileApiError().isSuccessful());
						}
					})
					.doOnNext(new Consumer<MobileApiResponse>() {
						@Override
						public void accept(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
							if (mobileApiResponse.getMobileApiError().isSuccessful()) {
								// sendPushToken subscribes on its own, so the token upload does
								// not delay or affect the response this chain delivers.
								sendPushToken(FirebaseInstanceId.getInstance().getToken());
							}
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
		}

		// Only authorization runs here, and the registered flag is left unchanged.
		return authorizeDevice()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	private void setDeviceRegistered(boolean deviceRegistered) {
		preferencesRepository.setDeviceRegistered(deviceRegistered);
	}

	/**
	 * Unlike the managed path, the registered flag is set from the registration response itself,
	 * before authorization, and no push token is sent.
	 */
	public Observable<? extends MobileApiResponse> registerUnmanagedDevice(String pairingCode, String registrationCode) {
		return registrationApiHandler
				.registerUnmanagedDevice(pairingCode, registrationCode)
				.doOnNext(new Consumer<MobileApiResponse>() {
					@Override
					public void accept(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
						setDeviceRegistered(mobileApiResponse.getMobileApiError().isSuccessful());
					}
				})
				.concatMap(new Function<MobileApiResponse, ObservableSource<? extends MobileApiResponse>>() {
					@Override
					public ObservableSource<? extends MobileApiResponse> apply(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
						if (!mobileApiResponse.getMobileApiError().isSuccessful()) {
							return Observable.just(mobileApiResponse);
						}
						return authorizeDevice();
					}
				})
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Reads the flag that setDeviceRegistered persists.
	 */
	public boolean deviceRegistered() {
		return preferencesRepository.isDeviceRegistered();
	}

	private void savePubKey(String featureName, String pubKey) {
		preferencesRepository.setPubKey(featureName, pubKey);
	}

	public void sendPushToken(final String pushToken) {
		// The subscription is not kept, so the caller cannot cancel the upload or learn its
		// outcome.
		registrationApiHandler.sendPushToken(new PushToken(pushToken))
				.subscribe(new Consumer<MobileApiResponse>() {
					@Override
					public void accept(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
						// A refused token is logged and not sent again, like a failed call.
						if (!mobileApiResponse.getMobileApiError().isSuccessful()) {
							Timber.e("Push token was not accepted");
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						Timber.e(throwable, "Error while trying to send push token");
					}
				});
	}
}
