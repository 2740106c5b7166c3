/*
 * Holds a shared page text zoom percentage, starting at 100, and sets an activity window's status
 * bar colour.
 */
package app.callback;

import android.app.Activity;

/** Page text zoom and the status bar colour taken from the page. */
public final class ProgressCallback {
    public static int textZoom = 100;

    public static void applyPixel(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
