/*
 * Keeps the app's settings as public static fields that any class reads and writes directly. Two
 * helpers sit beside them: one writes base64 text to a file as raw bytes, and the other gives a
 * long-press haptic tap before a menu shows.
 */
package app.config;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.HapticFeedbackConstants;

import java.io.FileOutputStream;
import java.io.IOException;

/** The app's settings, with plain defaults. */
public final class AppConfig {
    public static SharedPreferences prefs;
    public static String userAgent = "";
    public static boolean fullscreenDisabled;
    public static boolean showMenuPopup;
    public static String orientationMode = "";
    public static boolean fullscreenDefault;
    public static boolean longPressMenuEnabled = true;
    public static boolean allowSkip;
    public static String pixelKey = "";
    public static String pageFinishedScript = "";
    public static boolean skipDefaultScript;
    public static boolean appendExtraScript;
    public static String externalHosts = "";
    /** The page that loadHomeUrl loads. */
    public static String homeUrl = "about:blank";
    /** 0: X5 host page, 1: X5 browser, 2: system web view. */
    public static int webKernel = 1;

    /**
     * Opens the file before decoding, so an existing file at path is truncated even when decoding
     * then throws; try-with-resources closes the stream on every path.
     */
    public static void writeDataUrl(String base64Data, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(Base64.decode(base64Data, Base64.DEFAULT));
        }
    }

    public static void beforeMenuShown(Activity activity) {
        activity.getWindow().getDecorView().performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }
}
