/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (the served SQLCipher AAR's native library loads
 * only on a device): here a wrapper around an android.database.Cursor of Android's own SQLite.
 * It adds nothing to the wrapped cursor.
 */
package net.sqlcipher;

import android.database.CursorWrapper;

public class Cursor extends CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
