/*
 * Process-wide store of clocked times that ties together the local repository, a BehaviorSubject
 * holding the current list for UI subscribers, and the API handler used to upload times. Each
 * change (add, sync result, remove, clear) writes the repository first and then pushes a fresh
 * list to the subject, so late subscribers still get the latest list. New times are uploaded after
 * a delay of 60 or 1 seconds, and times left in ERROR or SYNCING are retried through
 * syncUnsyncedTimes. The base URL is stored in PreferencesRepository, and changing it rebuilds the
 * API handler.
 */
package de.meldalio.it.zeit.store;

import android.annotation.SuppressLint;

import de.meldalio.it.core.api.BaseUrl;
import de.meldalio.it.core.api.OkHttpClientProvider;
import de.meldalio.it.core.models.exceptions.AccessTokenNotValidException;
import de.meldalio.it.core.models.exceptions.InvalidUrlException;
import de.meldalio.it.core.models.responses.MobileApiResponse;
import de.meldalio.it.core.models.responses.SimpleApiResponse;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.api.TimeApiHandler;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.models.exceptions.ClockedTimeRemovedException;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.observers.DefaultObserver;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.HttpException;

import timber.log.Timber;

public class TimeStore {
	private static TimeStore instance = null;

	private ClockedTimeLocalRepository clockedTimeLocalRepository;
	private TimePreferencesRepository timePreferencesRepository;
	private PreferencesRepository preferencesRepository;

	/**
	 * Stays null when the constructor's URL check throws; tryPostingTime then returns a
	 * SimpleApiResponse instead of calling the network, until
	 * setBaseUrlAndInitialiseNewTimeApiHandler builds one.
	 */
	private TimeApiHandler timeApiHandler;
	/**
	 * Holds the last pushed list, so a new subscriber receives the current times immediately.
	 */
	private final BehaviorSubject<List<ClockedTime>> storeSubject;

	private TimeStore(ClockedTimeLocalRepository timesRepo,
					  TimePreferencesRepository timePreferencesRepository,
					  PreferencesRepository preferencesRepository){
		this.clockedTimeLocalRepository = timesRepo;
		this.timePreferencesRepository = timePreferencesRepository;
		this.preferencesRepository = preferencesRepository;

		try {
			// An empty base URL in the shared preferences is filled from the time preferences
			// before the handler is built.
			if(preferencesRepository.getBaseUrl().getBaseUrlString().equals("")) {
				preferencesRepository.setBaseUrl(new BaseUrl(timePreferencesRepository.getBaseUrl()));
			}
			timeApiHandler = new TimeApiHandler(OkHttpClientProvider.getOkHttpClientBuilder(preferencesRepository).build(), preferencesRepository.getBaseUrl());
		} catch (InvalidUrlException e) {
			Timber.e(e);
		}

		// Seeded with the repository contents in ClockedTime's natural order, so the subject has a
		// value before any change occurs.
		storeSubject = BehaviorSubject.create();

		List<ClockedTime> clockedTimes = clockedTimeLocalRepository.getAllClockedTimes();
		Collections.sort(clockedTimes);
		storeSubject.onNext(clockedTimes);
	}

	/**
	 * Lazily creates the single store; repositories passed on later calls are ignored, so the
	 * first caller's repositories are used for the life of the process.
	 */
	public static TimeStore getInstance(ClockedTimeLocalRepository timesRepo,
										TimePreferencesRepository timePreferencesRepository,
										PreferencesRepository preferencesRepository){

		if (instance == null){
			instance = new TimeStore(timesRepo, timePreferencesRepository, preferencesRepository);
		}

		return instance;
	}

	/**
	 * Subscribe to this to get fresh array of ClockedTimes, when it changes in the store.
	 */
	public BehaviorSubject<List<ClockedTime>> getStoreSubject(){
		return storeSubject;
	}

	@SuppressLint("CheckResult")
	public void addClockedTime(final ClockedTime clockedTime){
		// add to persistence here
		clockedTimeLocalRepository.createClockedTime(clockedTime);

		// And get the array from the persistence
		List<ClockedTime> clockedTimes = clockedTimeLocalRepository.getAllClockedTimes();
		// remove latest time
		ClockedTime latestTime = clockedTimes.remove(clockedTimes.size() - 1);
		// Sort to reverse
		Collections.sort(clockedTimes);
		// add latest time again to the first position
		clockedTimes.add(0, latestTime);
		// Push to subject
		storeSubject.onNext(clockedTimes);

		// Gives the user a window to remove the time: the check below drops it if it was deleted
		// or its upload was blocked in the meantime. Example: with wait-sixty-seconds on, a time
		// added now is checked and, if still present, sent about 60 s later; otherwise after 1 s.
		long delay = isWaitSixtySecsSet() ? 60 : 1;
		// delay runs on RxJava's computation scheduler, so the check, the upload and the subject
		// pushes that follow happen off the caller's thread.
		Observable.just(clockedTime).delay(delay, TimeUnit.SECONDS)
				.map(new Function<ClockedTime, ClockedTime>() {
					@Override
					public ClockedTime apply(@NonNull ClockedTime clockedTime) throws Exception {
						if(clockedTimeLocalRepository.exists(clockedTime) && !timePreferencesRepository.isUploadBlocked(clockedTime)) {
							return clockedTime;
						} else {
							// Thrown to end the stream quietly: the error consumer below skips
							// logging for this exception type.
							throw new ClockedTimeRemovedException("ClockedTime was removed.");
						}
					}
				})
				.subscribe(new Consumer<ClockedTime>() {
					@Override
					public void accept(@NonNull ClockedTime clockedTime) throws Exception {
						// Uploads only when the device is registered, or when the time itself is
						// still marked SYNCING.
						if(preferencesRepository.isDeviceRegistered() ||
								clockedTime.getSyncedState() == ClockedTime.SyncState.SYNCING) {
							//after a timeout try to send the event to the backend
							sendToBackend(clockedTime);
							Timber.i("Sending to backend...");
						} else {
							Timber.i("not sending to backend...");
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {
						if(!(throwable instanceof ClockedTimeRemovedException)) {
							Timber.e(throwable, "Observable Error while trying to send Time.");
						}
					}
				});
	}

	/**
	 * Posts one time, turns the response into a sync state and persists it, then pushes the
	 * updated list twice: first with the repository's last entry on top, then one second later
	 * fully sorted. Failures go to onError, where only an HttpException marks the time as ERROR.
	 */
	private void sendToBackend(final ClockedTime clockedTime) {
		tryPostingTime(clockedTime)
				.map(new Function<MobileApiResponse, ClockedTime>() {
					@Override
					public ClockedTime apply(@NonNull MobileApiResponse mobileApiResponse) throws Exception {

						// A response without an error object is treated as an unregistered device
						// and fails the stream without changing the stored state.
						if (mobileApiResponse.getMobileApiError() == null){
							throw new Exception("Device not registered");
						} else {
							// If the time was deleted while the request was in flight the stream
							// fails here, so a removed time is never written back by
							// updateClockedTime.
							if(!clockedTimeLocalRepository.exists(clockedTime))
								throw new Exception("ClockedTime not in Database!");

							if(mobileApiResponse.getMobileApiError().isSuccessful()){
								clockedTime.setSyncedState(ClockedTime.SyncState.SUCCESS);
							} else {
								clockedTime.setSyncedState(ClockedTime.SyncState.ERROR);

								// Server-reported errors are joined one per line into a single log
								// entry; the time stays stored as ERROR, so syncUnsyncedTimes
								// sends it again later.
								String[] errorMessages = mobileApiResponse.getMobileApiError().getErrorMessages();
								String logMessage = "";

								for (String s : errorMessages) {
									logMessage = logMessage + s + "\n";
								}

								Timber.e("Server Error while trying to send Time.\n%s", logMessage);
							}
							return clockedTime;
						}
					}

				}).map(new Function<ClockedTime, List<ClockedTime>>() {
					@Override
					public List<ClockedTime> apply(@NonNull ClockedTime clockedTime) throws Exception {
						clockedTimeLocalRepository.updateClockedTime(clockedTime);

						return clockedTimeLocalRepository.getAllClockedTimes();
					}
				}).map(new Function<List<ClockedTime>, List<ClockedTime>>() {
					@Override
					public List<ClockedTime> apply(@NonNull List<ClockedTime> clockedTimes) throws Exception {
						// remove latest time
						ClockedTime latestTime = clockedTimes.remove(clockedTimes.size() - 1);
						// Sort to reverse
						Collections.sort(clockedTimes);
						// add latest time again to the first position
						clockedTimes.add(0, latestTime);

						//inform observers immediately to update UI with latest changes from this clockedTimes
						storeSubject.onNext(clockedTimes);

						return clockedTimes;
					}
				})
				.delay(1000, TimeUnit.MILLISECONDS)
				.map(new Function<List<ClockedTime>, List<ClockedTime>>() {
				@Override
				public List<ClockedTime> apply(@NonNull List<ClockedTime> clockedTimes) throws Exception {
					// Sort to reverse
					Collections.sort(clockedTimes);
					return clockedTimes;
				}
			}).subscribe(new DefaultObserver<List<ClockedTime>>() {
			@Override
			public void onNext(List<ClockedTime> value) {
				//inform observers to update UI with latest changes from last clockedTimes
				storeSubject.onNext(value);
			}

			@Override
			public void onError(Throwable e) {
				Timber.e(e, "Error when sending to Backend.");
				e.printStackTrace();
				if (e instanceof HttpException) {

					// Only HTTP failures change the stored state, and only while the time still
					// exists; other errors leave the time in its previous state.
					if(clockedTimeLocalRepository.exists(clockedTime)) {
						clockedTime.setSyncedState(ClockedTime.SyncState.ERROR);
						clockedTimeLocalRepository.updateClockedTime(clockedTime);

						//inform observers to show errors in time overview
						storeSubject.onNext(clockedTimeLocalRepository.getAllClockedTimes());
					}

					HttpException httpException = (HttpException) e;

					Timber.e("HttpException: " + httpException.code() + " " + httpException.message());
					Timber.e(httpException);

				} else if (e instanceof AccessTokenNotValidException) {

					Timber.e(e);

				} else {

					Timber.e(e);

				}
			}
			@Override
			public void onComplete() {}
		});
	}

	private Observable<? extends MobileApiResponse> tryPostingTime(ClockedTime clockedTime) {
		// Without a handler no request is made and the stream emits a SimpleApiResponse, which
		// sendToBackend then judges by its error object like any server reply.
		return timeApiHandler != null ? timeApiHandler.postNewTime(clockedTime) : Observable.just(new SimpleApiResponse());
	}

	/**
	 * Resends each time in ERROR or SYNCING state; every upload runs as its own stream, so one
	 * failure does not stop the others.
	 */
	public void syncUnsyncedTimes() {
		List<ClockedTime> unsyncedTimes = clockedTimeLocalRepository.getAllBySyncState(new ClockedTime.SyncState[]{ClockedTime.SyncState.ERROR,  ClockedTime.SyncState.SYNCING});

		Timber.i("Not Synced: " + unsyncedTimes.size());
		for (ClockedTime clockedTime : unsyncedTimes) {
			sendToBackend(clockedTime);
		}
	}

	/**
	 * Unlike addClockedTime, the whole list is sorted here with no entry moved to the front.
	 */
	public void removeClockedTime(ClockedTime clockedTime){
		clockedTimeLocalRepository.removeClockedTime(clockedTime);

		// And get the array from the persistence
		List<ClockedTime> clockedTimes = clockedTimeLocalRepository.getAllClockedTimes();

		// Sort to reverse
		Collections.sort(clockedTimes);

		// Push to subject
		storeSubject.onNext(clockedTimes);
	}

	/**
	 * Writes the preference that isWaitSixtySecsSet reads, so the next addClockedTime uses the new
	 * delay.
	 */
	public void setWaitSixtySecs(boolean waitSixtySecs){
		timePreferencesRepository.setWaitSixtySecs(waitSixtySecs);
	}

	public boolean isWaitSixtySecsSet(){
		return timePreferencesRepository.getWaitSixtySecs();
	}

	/**
	 * Returns the repository list without sorting it.
	 */
	public List<ClockedTime> getAllTimes() {
		return clockedTimeLocalRepository.getAllClockedTimes();
	}

	private String getPubKey(String version) {
		return preferencesRepository.getPubKey(version);
	}

	public void setBaseUrlAndInitialiseNewTimeApiHandler(String baseUrl) {
		if(!baseUrl.contains("://")) { baseUrl = "https://" + baseUrl; }
		preferencesRepository.setBaseUrl(new BaseUrl(baseUrl));

		try {
			timeApiHandler = new TimeApiHandler(OkHttpClientProvider.getOkHttpClientBuilder(preferencesRepository).build(), preferencesRepository.getBaseUrl());
		} catch (InvalidUrlException e) {
			Timber.e(e);
		}
	}

	/**
	 * Pushes a new empty list rather than re-reading the repository after every time has been
	 * removed.
	 */
	public void clearAllTimes() {
		clockedTimeLocalRepository.removeAllClockedTimes();

		// Push to subject
		storeSubject.onNext(new ArrayList<>());
	}
}
