/*
 * Background job that uploads unsynced clocked times and prunes local times older than sixty days,
 * using the shared TimeStore singleton. All work runs inside onStartJob, which reports completion
 * at once; uploads started by syncUnsyncedTimes continue asynchronously after the job has
 * returned.
 */
package de.meldalio.it.zeit.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.zeit.models.ClockedTime;
import de.meldalio.it.zeit.persistence.ClockedTimeLocalRepository;
import de.meldalio.it.zeit.persistence.TimePreferencesRepository;
import de.meldalio.it.zeit.store.TimeStore;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class SyncService extends JobService {

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onStartJob(JobParameters params) {
		Timber.i("Job started.");

		TimeStore store = TimeStore.getInstance(ClockedTimeLocalRepository.getInstance(this.getApplicationContext()),
				TimePreferencesRepository.getInstance(getApplicationContext()),
				PreferencesRepository.getInstance(getApplicationContext()));

		// Check if any time has not been synced and then sync it
		store.syncUnsyncedTimes();

		// Remove clockedTimes after 60 days from repository to clear up space
		List<ClockedTime> allTimes = store.getAllTimes();
		// 60 days is 5,184,000,000 ms; a time dated exactly that long ago is kept because the
		// check below is strictly greater.
		long sixtyDays = TimeUnit.DAYS.toMillis(60);

		// Taken once, so every time is compared against the same instant.
		Calendar c = Calendar.getInstance();
		for (ClockedTime clockedTime : allTimes) {
			long timeDiff = c.getTimeInMillis() - clockedTime.getDate().getTime();

			if (timeDiff > sixtyDays) {
				store.removeClockedTime(clockedTime);
			}
		}

		// Returning false after jobFinished with needsReschedule false tells the scheduler the
		// work is done and needs no retry.
		jobFinished(params, false);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		Timber.i("job stopped...");
		// Returning true asks the scheduler to reschedule the job if the system stops it early.
		return true;
	}
}
