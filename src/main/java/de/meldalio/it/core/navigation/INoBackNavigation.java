package de.meldalio.it.core.navigation;

/**
 * Marker for a first scene that swallows back instead of navigating (see
 * PluginRootFragment.onBackPressed).
 */
public interface INoBackNavigation {
}
