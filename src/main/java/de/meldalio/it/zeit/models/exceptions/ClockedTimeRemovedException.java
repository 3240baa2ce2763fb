/*
 * Checked exception that carries only a message string.
 */
package de.meldalio.it.zeit.models.exceptions;

public class ClockedTimeRemovedException extends Exception {
    public ClockedTimeRemovedException(String message) {
        super(message);
    }
}
