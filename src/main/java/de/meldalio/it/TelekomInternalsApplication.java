package de.meldalio.it;

import android.app.Application;

import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.log.EAppLoggingHelper;

import timber.log.Timber;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class TelekomInternalsApplication extends Application{

    @Override
    public void onCreate(){
        super.onCreate();
        // App name and version go into the repository first, so they are set before any screen
        // reads them. The version code is stored as text.
        PreferencesRepository repository = PreferencesRepository.getInstance(this);
        repository.setAppName("Time");
        repository.setAppVersionName("1.1.10");
        repository.setAppVersionCode("24");
        repository.setFullyQualifiedAppName(getString(R.string.app_name));

        Timber.plant(new Timber.DebugTree());
        EAppLoggingHelper.INSTANCE.initialiseLogging(this, getResources().getBoolean(R.bool.logging_debug), getString(R.string.sentry_dsn));
        EAppLoggingHelper.INSTANCE.enableActivityLifecycleLogging(this);

        // Default font for every text view that does not set its own fontPath attribute.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/TeleGroteskScreen-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build());
    }


}
