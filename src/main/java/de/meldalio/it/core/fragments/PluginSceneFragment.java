/*
 * Base class for screens shown inside a PluginRootFragment. It reaches the root's
 * NavigationController through its parent fragment and fetches the system AccessibilityManager in
 * onCreate for subclasses. Scenes may override getSupportContentJson, because the root asks the
 * current scene first.
 */
package de.meldalio.it.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.accessibility.AccessibilityManager;

import de.meldalio.it.core.navigation.NavigationController;

import timber.log.Timber;

public class PluginSceneFragment extends Fragment {
    protected AccessibilityManager accessibilityManager;

    public NavigationController getNavigationController() {
        return getPluginRoot().getNavigationController();
    }

    /**
     * Works only while the scene is attached as a child of a PluginRootFragment; before it is
     * attached, or under another parent, it throws IllegalStateException.
     */
    public PluginRootFragment getPluginRoot() {
        if (getParentFragment() instanceof PluginRootFragment) {
            return (PluginRootFragment) getParentFragment();
        } else {
            throw new IllegalStateException("PluginSceneFragment must be a child of PluginRootFragment");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d(getClass().getName() + " was opened.");

        // getContext is non-null in onCreate because the fragment is already attached to its host
        // by then.
        accessibilityManager = (AccessibilityManager) getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    protected String getSupportContentJson() {
        return null;
    }
}
