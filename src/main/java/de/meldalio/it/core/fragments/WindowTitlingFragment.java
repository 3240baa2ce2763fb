/*
 * Lets a fragment suggest a window title, built with a given Context; a null result proposes no
 * title.
 */
package de.meldalio.it.core.fragments;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public interface WindowTitlingFragment {
    @Nullable
    CharSequence proposeWindowTitle(@NonNull Context context);
}
