/*
 * Holds one Activity reference, fixed when the helper is constructed.
 */
package base;

import android.app.Activity;

/** Keeps the activity that it serves. */
public final class ActivityHelper {
    public final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
