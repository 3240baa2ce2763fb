/*
 * Drives the time-settings screen: it mirrors the wait-sixty-seconds preference into the view and
 * registers the device from either a scanned QR code or a deep link. Both registration paths first
 * point the shared TimeStore at the new base URL, then build a registration request and pass it to
 * one subscriber. That subscriber hides the loading indicator and shows the success, rejection or
 * error message. After a successful registration the view asks whether to clear or keep existing
 * times, and clearAllTimes or keepAllTimes then marks the device registered in the view.
 */
package de.meldalio.it.zeit.presenter;

import android.annotation.SuppressLint;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import de.meldalio.it.core.api.OkHttpClientProvider;
import de.meldalio.it.core.helpers.RegistrationHelper;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.MobileApiResponse;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;
import de.meldalio.it.zeit.views.ITimeSettingsView;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import retrofit2.HttpException;

import timber.log.Timber;

public class TimeSettingsPresenter implements ITimeSettingsPresenter {
	private PreferencesRepository prefRepo;
	private TimePreferencesRepository timePreferencesRepository;
	private TimeStore timeStore;
	private ITimeSettingsView view;

	/**
	 * Set to true when a registration starts while no base URL is stored yet, and passed to the
	 * clear-times confirmation dialog after success; once true it stays true for the life of this
	 * presenter.
	 */
	private boolean isKeepAnOption = false;

	public TimeSettingsPresenter(ITimeSettingsView view,
								 PreferencesRepository prefRepo,
								 TimePreferencesRepository timePreferencesRepository,
								 ClockedTimeLocalRepository timeRepo) {
		this.view = view;
		this.prefRepo = prefRepo;
		this.timePreferencesRepository = timePreferencesRepository;
		// TimeStore is a process-wide singleton, so if it already exists these repositories are
		// ignored and the existing store is shared.
		this.timeStore = TimeStore.getInstance(timeRepo, timePreferencesRepository, prefRepo);
	}

	@Override
	public void waitSixtySecsSwitched(boolean wait){
		timePreferencesRepository.setWaitSixtySecs(wait);
		view.setWaitSixtySecsSwitch(wait);
	}

	@Override
	public void loadInitialData() {
		boolean waitSixtySecs = timePreferencesRepository.getWaitSixtySecs();
		view.setWaitSixtySecsSwitch(waitSixtySecs);
		// Only the app whose name is exactly "Time" offers QR-code registration and shows the
		// current registration state; any other app hides it.
		if (prefRepo.getAppName().equals("Time")) {
			view.showQrCodeRegistration();
			view.setIsDeviceRegistered(prefRepo.isDeviceRegistered());
		} else {
			view.hideQrCodeRegistration();
		}
	}

	@Override
	public void scannedQrcode(String deviceName, String qrCode) {
		view.showRegistrationLoading();

		// Checked before the store's base URL is overwritten below, so it records whether any base
		// URL existed before this registration.
		if(prefRepo.getBaseUrl().getBaseUrlString().isEmpty()) {
			isKeepAnOption = true;
		}

		// subscribeOn puts the source on the computation scheduler, but observeOn switches to the
		// main thread before map, so JSON parsing and building the registration request run on the
		// main thread.
		Observable<? extends MobileApiResponse> apiCallObservable = Observable
				.fromArray(qrCode)
				.subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.map(new Function<String, JsonElement>() {
					@Override
					public JsonElement apply(@NonNull String s) throws Exception {
						return new JsonParser().parse(s);
					}
				})
				.concatMap(new Function<JsonElement, ObservableSource<? extends MobileApiResponse>>() {
					@Override
					public ObservableSource<? extends MobileApiResponse> apply(@NonNull JsonElement jsonElement) throws Exception {
						// The QR payload must be a JSON object with string fields
						// RegistrationToken and URL; invalid JSON or a missing field throws inside
						// the operator and reaches the error consumer, which shows the generic
						// registration error.
						String registrationToken = jsonElement.getAsJsonObject().getAsJsonPrimitive("RegistrationToken").getAsString();
						String url = jsonElement.getAsJsonObject().getAsJsonPrimitive("URL").getAsString();

						// The URL from the code replaces the stored base URL before registering,
						// so the RegistrationHelper below is built with prefRepo.getBaseUrl()
						// already pointing at it.
						timeStore.setBaseUrlAndInitialiseNewTimeApiHandler(url);

						try {
							return new RegistrationHelper(prefRepo,
									OkHttpClientProvider.getOkHttpClientBuilder(prefRepo).build(),
									prefRepo.getBaseUrl()).registerUnmanagedDevice(deviceName, registrationToken);
						} catch (InvalidUrlException e) {
							Timber.e(e);
							return null;
						}
					}
				});
		subscribeToRegistrationObservable(apiCallObservable);
	}

	@Override
	public void deepLinkRegistration(String deviceName, String baseUrl, String registrationToken) {
		view.showRegistrationLoading();

		if(prefRepo.getBaseUrl().getBaseUrlString().isEmpty()) {
			isKeepAnOption = true;
		}

		// Unlike the QR path, this runs synchronously on the calling thread before the request is
		// built.
		timeStore.setBaseUrlAndInitialiseNewTimeApiHandler(baseUrl);

		Observable<? extends MobileApiResponse> apiCallObservable = null;
		try {
			apiCallObservable = new RegistrationHelper(prefRepo,
					OkHttpClientProvider.getOkHttpClientBuilder(prefRepo).build(),
					prefRepo.getBaseUrl()).registerUnmanagedDevice(deviceName, registrationToken);
		} catch (InvalidUrlException e) {
			Timber.e(e);
			// Route the failure to the error handler instead of subscribing to null
			apiCallObservable = Observable.error(e);
		}
		subscribeToRegistrationObservable(apiCallObservable);
	}

	@Override
	public void clearAllTimes() {
		timeStore.clearAllTimes();
		// Both choices end with the view showing the device as registered; only this one wipes the
		// stored times first.
		view.setIsDeviceRegistered(true);
	}

	@Override
	public void keepAllTimes() {
		view.setIsDeviceRegistered(true);
	}

	@SuppressLint("CheckResult")
	private void subscribeToRegistrationObservable(Observable<? extends MobileApiResponse> apiCallObservable) {
		// doOnNext hides the loader for every emitted response before the result consumer decides
		// what to show.
		apiCallObservable.doOnNext(new Consumer<MobileApiResponse>() {
			@Override
			public void accept(@NonNull MobileApiResponse mobileApiResponse) throws Exception {
				view.hideRegistrationLoading();
			}
		}).subscribe(new Consumer<MobileApiResponse>() {
			@Override
			public void accept(MobileApiResponse mobileApiResponse) throws Exception {
				// A response counts as success only when its error object reports isSuccessful;
				// anything else is shown as a rejected code rather than as a transport failure.
				if(mobileApiResponse.getMobileApiError().isSuccessful())
				{
					view.showRegistrationSuccess();
					view.showConfirmationDialogToClearTimes(isKeepAnOption);
				}else{
					view.showQrCodeNotAcceptedError();
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				view.hideRegistrationLoading();
				if(throwable instanceof HttpException) {
					HttpException ex = (HttpException) throwable;
					// HTTP status 666 is reported as a rejected QR code; every other HTTP status,
					// and any non-HTTP throwable, shows the generic registration error.
					if(ex.response().code() == 666) {
						view.showQrCodeNotAcceptedError();
					} else {
						view.showRegistrationError();
					}
					Timber.e("TimeStore Registration HTTP Exception: " + ex.code() + " " + ex.message());
					Timber.e(ex);
				} else {
					Timber.e(throwable);
					view.showRegistrationError();
				}
			}
		});
	}
}
