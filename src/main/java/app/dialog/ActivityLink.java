/*
 * Wraps one activity so it can travel as an opaque payload, the form in which FollowUpTask kind 10
 * reads it.
 */
package app.dialog;

import android.app.Activity;

public final class ActivityLink {
    public final Activity activity;

    public ActivityLink(Activity activity) {
        this.activity = activity;
    }
}
