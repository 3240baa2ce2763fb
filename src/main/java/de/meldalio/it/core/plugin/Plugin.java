/*
 * Holds what a plugin hands to the app: its name, its root fragment and the title, navigation id
 * and icon resources. All values are set once in the constructor and read through getters only. A
 * provider's getPluginDetails returns one, and the host shows getFragment.
 */
package de.meldalio.it.core.plugin;

import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;

/**
 * What a plugin hands to the app: its name, its root fragment and what the navigation shows for it.
 */
public class Plugin {

    private PluginName name;
    private Fragment fragment;
    private @StringRes int title;
    private @IdRes int navigationId;
    private @DrawableRes int icon;

    /**
     * title, navigationId and icon are resource ids; the annotations are checked by lint, not at
     * run time.
     */
    public Plugin(PluginName name, Fragment fragment, @StringRes int title, @IdRes int navigationId, @DrawableRes int icon) {
        this.name = name;
        this.fragment = fragment;
        this.title = title;
        this.navigationId = navigationId;
        this.icon = icon;
    }

    public PluginName getName() {
        return name;
    }

    public Fragment getFragment() {
        return fragment;
    }

    @StringRes
    public int getTitle() {
        return title;
    }

    @IdRes
    public int getNavigationId() {
        return navigationId;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }
}
