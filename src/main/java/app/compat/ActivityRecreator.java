/*
 * Looks up ActivityThread.performStopActivity by reflection once, at class load, for two parameter
 * lists, and makes each one found accessible.
 */
package app.compat;

import android.os.IBinder;

import java.lang.reflect.Method;

/** ActivityThread's performStopActivity, found by reflection; null where this Android has none. */
public final class ActivityRecreator {
    public static final Method threeArgMethod = find(IBinder.class, boolean.class, String.class);
    public static final Method twoArgMethod = find(IBinder.class, boolean.class);

    static Method find(Class<?>... types) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", types);
            method.setAccessible(true);
            return method;
        } catch (Throwable e) {
            return null;
        }
    }
}
