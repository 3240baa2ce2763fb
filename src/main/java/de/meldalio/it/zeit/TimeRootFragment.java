/*
 * Configures the time plugin for its PluginRootFragment base. It supplies the plugin name, a
 * TimeFragment as first scene, the window title, the support JSON file name, a two-page onboarding
 * and the key under which the shown flag is stored. Preferences are the app's private
 * SharedPreferences file named after the package.
 */
package de.meldalio.it.zeit;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import de.meldalio.it.core.fragments.PluginRootFragment;
import de.meldalio.it.core.fragments.PluginSceneFragment;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.core.plugin.PluginName;
import de.meldalio.it.zeit.views.TimeFragment;

public class TimeRootFragment extends PluginRootFragment {

    @Nullable
    @Override
    protected SharedPreferences getPreferences() {
        // Returns null while detached, since there is then no context to open the preferences
        // file.
        if (getContext() != null) {
            return getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        }
        return null;
    }

    @Override
    public OnboardingParams getOnboardingParams() {
        // The images, titles and captions are each given as arrays of two, one entry per
        // onboarding page, matching setTotalPages(2).
        return new OnboardingParams.Builder()
                .setTotalPages(2)
                .setOnboardingClass("time")
                .setOnboardingTitle(getResources().getString(R.string.time_onboarding_title))
                .setOnboardingImages(new int[]{R.drawable.time_onboarding_first_page, R.drawable.time_onboarding_second_page})
                .setOnboardingTitleList(new String[]{getResources().getString(R.string.time_onboarding1_title), getResources().getString(R.string.time_onboarding2_title)})
                .setOnboardingCaptions(new String[]{getResources().getString(R.string.time_onboarding1_text), getResources().getString(R.string.time_onboarding2_text)})
                .build();
    }

    @Override
    @NonNull
    public PluginName providePluginName() {
        return PluginName.Time;
    }

    @Override
    @NonNull
    protected PluginSceneFragment createInitialScene() {
        return new TimeFragment();
    }

    @Override
    @Nullable
    public CharSequence proposeWindowTitle(@NonNull Context context) {
        return context.getText(R.string.time_window_title);
    }

    /**
     * Only a file name is returned; loading the file is left to the caller.
     */
    @Override
    public String getGlobalSupportContentJson() {
        return "time_support.json";
    }

    @Override
    protected String getOnboardingShownPreferencesKey() {
        return "TIME_ONBOARDING_VIEWED";
    }
}
