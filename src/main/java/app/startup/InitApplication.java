/*
 * Stores the application object in a static field as soon as the process creates it, so code
 * without a context can reach one; the two flags start false and are written only by other
 * classes.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

/** The application: keeps its context and the flags that the web views and the page bridge set. */
public class InitApplication extends Application {
    public static Context instance;
    public static boolean enabled;
    public static boolean initialized;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
