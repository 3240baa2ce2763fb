package de.meldalio.it.core.plugin;

import android.content.Context;

/**
 * Each plugin has one provider, which the app asks for the plugin's details at start.
 */
public abstract class AbstractPluginProvider {

    public abstract Plugin getPluginDetails(Context context);
}
