/*
 * Static helpers that show, hide or force the soft keyboard through the system InputMethodManager.
 * Each one quietly does nothing when the context, activity, focused view or manager is null.
 * Hiding needs the focused view's window token, while showing targets a given view. The delayed
 * variant runs the forced toggle 200 ms later through a Handler.
 */
package de.meldalio.it.core.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {

    public static void hideSoftKeyboard(@Nullable Activity activity) {
        if (activity != null) {
            View view = activity.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
        }
    }

    public static void showSoftKeyboard(@Nullable Activity activity, View view) {
        if (activity != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
    }

    public static void forceSoftKeyboardOpen(@Nullable final Context context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    public static void forceSoftKeyboardOpen(View view) {
        if (view.getContext() != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            }
        }
    }

    /**
     * The Handler is created on the calling thread's Looper, so this must be called from a thread
     * that has one, usually the main thread. The context is not checked here;
     * forceSoftKeyboardOpen(Context) checks it for null when the post runs.
     */
    public static void forceSoftKeyboardOpenDelayed(final Context context) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forceSoftKeyboardOpen(context);
            }
        }, 200);
    }
}
