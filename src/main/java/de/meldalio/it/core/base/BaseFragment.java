/*
 * Base fragment that keeps its instance across activity recreation and wraps keyboard helpers and
 * a connectivity check. It adds a support menu entry only once the device is registered. The entry
 * vibrates and opens SupportActivity with onboarding parameters and support JSON supplied by the
 * subclass.
 */
package de.meldalio.it.core.base;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.meldalio.it.core.R;
import de.meldalio.it.core.activities.support.SupportActivity;
import de.meldalio.it.core.models.OnboardingParams;
import de.meldalio.it.core.persistence.PreferencesRepository;
import de.meldalio.it.core.utils.KeyboardUtils;

public abstract class BaseFragment extends Fragment {
    protected MenuItem supportItem;
    protected Vibrator vibrator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps this instance alive when the activity is recreated; opting into the
        // options menu is what makes onCreateOptionsMenu below get called.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Needs the fragment to be attached to an activity; the vibrator is used by the support
        // menu listener.
        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
    }

    protected void hideSoftKeyboard() {
        KeyboardUtils.hideSoftKeyboard(getActivity());
    }

    protected void showSoftKeyboard(View view) {
        KeyboardUtils.showSoftKeyboard(getActivity(), view);
    }

    protected void forceSoftKeyboardOpen() {
        KeyboardUtils.forceSoftKeyboardOpen(getContext());
    }

    protected void forceSoftKeyboardOpen(View view) {
        KeyboardUtils.forceSoftKeyboardOpen(view);
    }

    /**
     * The no-argument Handler posts to the calling thread's looper, so this must run on a thread
     * with a looper, such as the main thread; the keyboard is forced open 200 ms later.
     */
    protected void forceKeyboardOpenDelayed() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceSoftKeyboardOpen();
            }
        }, 200);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Checked only when the menu is built, so a change in registration shows up only after the
        // menu is rebuilt.
        if (PreferencesRepository.getInstance(getContext()).isDeviceRegistered()) {
            supportItem = menu.add(R.string.core_support_menu_title);
            supportItem.setVisible(true);
            supportItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            supportItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.equals(supportItem)) {
                        vibrator.vibrate(50);
                        openSupportActivity();
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the menu on every resume, so the registration check above is evaluated again.
        getActivity().invalidateOptionsMenu();
    }

    private void openSupportActivity() {
        String supportContentJson = getSupportContentJson();
        OnboardingParams onboardingParams = getOnboardingParams();
        SupportActivity.open(getContext(), onboardingParams, supportContentJson == null ? "" : supportContentJson);
    }

    /**
     * Counts the device as online whenever an active network exists, without checking that it
     * reaches the internet.
     */
    protected boolean isDeviceOnline() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetwork() != null;
    }

    protected abstract OnboardingParams getOnboardingParams();
    protected abstract String getSupportContentJson();

}
