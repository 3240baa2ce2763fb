package de.meldalio.it.core.models.exceptions;

/**
 * Exception thrown when any URL causes errors.
 */
public class InvalidUrlException extends Throwable{
    /**
     * The class extends Throwable directly, so catch (Exception) does not catch it.
     */
    public InvalidUrlException(String message) {
        super(message);
    }
}
