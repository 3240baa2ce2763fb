/*
 * Checked IOException subtype that carries no message or fields of its own.
 */
package de.meldalio.it.core.models.exceptions;

import java.io.IOException;

public class AccessTokenNotValidException extends IOException {
}
