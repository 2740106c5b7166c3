/*
 * Checks a permission for this process's own pid and uid, and asks the user for permissions with
 * request code 0, so the answer reaches onRequestPermissionsResult with that code.
 */
package app.compat;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

public final class PermissionCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
