/*
 * Declares a single accessor for the current version number as a string.
 */
package de.meldalio.it.core.application;

public interface IVersionProvider {
    public String getCurrentVersionNumber();
}
