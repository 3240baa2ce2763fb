/*
 * Base fragment for a plugin. It owns a NavigationController that swaps PluginSceneFragment
 * children inside its navigation surface, and it locks the screen orientation while it is in
 * front. onCreate builds the controller, may launch a one-time onboarding activity and loads the
 * initial scene on first creation; onCreateView rebinds the controller after a restore. Whether
 * onboarding was shown is kept in SharedPreferences named after the concrete subclass. Back
 * presses are blocked or handed to the controller, and support content comes from the current
 * scene with a plugin-wide fallback.
 */
package de.meldalio.it.core.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.meldalio.it.core.R;
import de.meldalio.it.core.activities.CoreOnboardingActivity;
import de.meldalio.it.core.base.BaseFragment;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.core.navigation.INoBackNavigation;
import de.meldalio.it.core.navigation.NavigationController;
import de.meldalio.it.core.plugin.PluginName;
import de.meldalio.it.core.utils.KeyboardUtils;

import timber.log.Timber;

public abstract class PluginRootFragment extends BaseFragment implements WindowTitlingFragment {
    private NavigationController controller;


    /**
     * Lets onActivityResult recognise the result of the onboarding activity.
     */
    private final int REQUEST_CODE_ONBOARDING = 234;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d(providePluginName() + " started.");
        // Set here and again in onResume, because onPause unlocks the orientation whenever the
        // plugin leaves the foreground.
        setOrientation(providePluginOrientation());

        // The controller must exist before goTo below and before any child scene calls
        // getNavigationController.
        controller = new NavigationController(this, getChildFragmentManager(), R.id.navigation_surface);

        showOnboardingIfNotShownBefore();

        // The initial scene is loaded even while onboarding is being started, so it sits behind
        // the onboarding activity. On restore the child fragment manager already holds the scenes.
        if (savedInstanceState == null) {
            controller.goTo(createInitialScene());
        }
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            controller.swapFragmentManager(getChildFragmentManager(), R.id.navigation_surface);
        }

        return inflater.inflate(R.layout.core_plugin_root_fragment, container, false);
    }

    private void showOnboardingIfNotShownBefore() {
        SharedPreferences preferences = getPreferences();
        // Onboarding starts only when the subclass returns params, a context exists for the
        // preferences, and the flag is not yet true; a missing flag counts as not shown.
        if (getOnboardingParams() != null && preferences != null && !preferences.getBoolean(getOnboardingShownPreferencesKey(), false)) {
            Intent intent = new Intent(getActivity(), CoreOnboardingActivity.class);
            intent.putExtra(CoreOnboardingActivity.ONBOARDING_PARAMS, getOnboardingParams());
            startActivityForResult(intent, REQUEST_CODE_ONBOARDING);

            // Hides the soft keyboard so it does not stay open while the onboarding activity is in
            // front.
            KeyboardUtils.hideSoftKeyboard(getActivity());
        }
    }

    /**
     * Each subclass has its own preference file (see getPreferences), so this default key only has
     * to be unique within one plugin.
     */
    protected String getOnboardingShownPreferencesKey() {
        return "onboarding_shown";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SharedPreferences preferences = getPreferences();
        // The result code is not checked, so any return from onboarding, including a cancel, marks
        // it as shown and it is not offered again.
        if (requestCode == REQUEST_CODE_ONBOARDING && preferences != null) {
            preferences.edit().putBoolean(getOnboardingShownPreferencesKey(), true).apply();
        }
    }

    @NonNull
    protected abstract PluginSceneFragment createInitialScene();

    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null while the fragment is detached, and setOrientation needs the
        // activity.
        if (getActivity() != null) {
            setOrientation(providePluginOrientation());
        }
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Unlocking on pause lets other screens of the host activity rotate freely; onResume
            // locks the orientation again.
            setOrientation(Orientation.UNLOCKED);
        }

        super.onPause();
    }

    private void setOrientation(Orientation orientation) {
        switch (orientation) {
            case LANDSCAPE:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case PORTRAIT:
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case UNLOCKED:
                // FULL_USER follows the sensor in every direction, subject to the user's
                // rotation-lock setting.
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_USER);
                break;
        }
    }

    @Nullable
    @Override
    public abstract OnboardingParams getOnboardingParams();

    @Nullable
    protected SharedPreferences getPreferences() {
        if (getContext() != null) {
            // The preference file name is the subclass's simple name, so each plugin keeps its own
            // onboarding flag.
            return getContext().getSharedPreferences(this.getClass().getSimpleName(), Context.MODE_PRIVATE);
        }

        return null;
    }

    @NonNull
    public abstract PluginName providePluginName();

    public boolean onBackPressed() {
        // If the first child fragment implements INoBackNavigation, back is reported as handled
        // without navigating; otherwise the controller decides. get(0) throws when the child
        // fragment manager holds no fragments.
        return getChildFragmentManager().getFragments().get(0) instanceof INoBackNavigation || controller.onBackPressed();
    }

    public NavigationController getNavigationController() {
        return controller;
    }

    @NonNull
    protected Orientation providePluginOrientation() {
        return Orientation.PORTRAIT;
    }

    @Nullable
    public abstract String getGlobalSupportContentJson();

    @Override
    protected final String getSupportContentJson() {
        Fragment fragment = controller.getCurrentFragment();
        String json = null;
        if (fragment instanceof PluginSceneFragment) {
            PluginSceneFragment pluginFragment = (PluginSceneFragment) fragment;
            json = pluginFragment.getSupportContentJson();
        }


        // A null or empty scene answer falls back to the plugin-wide content; for example, a scene
        // returning "" yields getGlobalSupportContentJson().
        return json == null || json.isEmpty() ? getGlobalSupportContentJson() : json;
    }

    /**
     * Screen orientation a plugin requests; subclasses choose one through
     * providePluginOrientation, which defaults to PORTRAIT.
     */
    protected enum Orientation {
        UNLOCKED(0),
        PORTRAIT(1),
        LANDSCAPE(2);

        private int id;

        Orientation(int id) {
            this.id = id;
        }

        int getId() {
            return id;
        }
    }


}
