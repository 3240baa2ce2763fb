package de.meldalio.it.core.navigation;

import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.meldalio.it.core.fragments.PluginSceneFragment;

import java.util.List;

/**
 * Stacks the scenes of a plugin in one container. A new scene is added on top and the current one
 * is hidden, not removed, so going back shows it again in the state it was left in.
 */
public class NavigationController {

    private Fragment host;
    private FragmentManager fragmentManager;
    private @IdRes int containerId;

    public NavigationController(Fragment host, FragmentManager fragmentManager, @IdRes int containerId) {
        this.host = host;
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * The first scene is added without a back stack entry, so back never removes it. Every later
     * scene hides the current one and can be popped by onBackPressed.
     */
    public void goTo(PluginSceneFragment scene) {
        Fragment current = getCurrentFragment();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(containerId, scene);
        if (current != null) {
            transaction.hide(current);
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Runs the transaction now, so getCurrentFragment already returns the new scene.
        fragmentManager.executePendingTransactions();
    }

    /**
     * The class needs a public no-argument constructor; otherwise Fragment.InstantiationException
     * (unchecked) is thrown.
     */
    public void goTo(Class<? extends PluginSceneFragment> sceneClass, Bundle arguments) {
        goTo((PluginSceneFragment) Fragment.instantiate(host.getContext(), sceneClass.getName(), arguments));
    }

    /**
     * Goes back one scene. Returns false when only the first scene is left.
     */
    public boolean onBackPressed() {
        return fragmentManager.popBackStackImmediate();
    }

    /**
     * The shown scene: the last one added to the container that is not hidden; null before the
     * first goTo.
     */
    @Nullable
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = fragmentManager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getId() == containerId && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * After a restore the host has a new child fragment manager holding the restored scenes.
     */
    public void swapFragmentManager(FragmentManager fragmentManager, @IdRes int containerId) {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }
}
