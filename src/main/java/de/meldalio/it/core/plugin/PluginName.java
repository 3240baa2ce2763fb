package de.meldalio.it.core.plugin;

/**
 * The plugins the app knows. The constant names are the feature names the backend grants in its
 * authorizations and the names stored in the preferences, so they must match exactly.
 */
public enum PluginName {
    Time
}
