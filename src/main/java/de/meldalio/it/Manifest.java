/*
 * Exposes one permission name string as a constant inside a nested permission class.
 */
package de.meldalio.it;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "de.meldalio.it.zeitapp.permission.C2D_MESSAGE";
    }
}
