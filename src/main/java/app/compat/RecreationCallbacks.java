/*
 * Implements every activity lifecycle callback as an empty method, so registering it changes
 * nothing for the activities it sees; the public recreatingToken field is plain stored state that
 * this class itself never reads or writes.
 */
package app.compat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Lifecycle callbacks kept while an activity is recreated; recreatingToken is the activity being recreated. */
public final class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object recreatingToken;

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
    @Override public void onActivityStarted(Activity activity) {}
    @Override public void onActivityResumed(Activity activity) {}
    @Override public void onActivityPaused(Activity activity) {}
    @Override public void onActivityStopped(Activity activity) {}
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
    @Override public void onActivityDestroyed(Activity activity) {}
}
