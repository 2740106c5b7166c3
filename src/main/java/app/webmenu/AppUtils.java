/*
 * Static helpers shared by the browser screens. A class initializer fills the labels and details
 * tables by passing each packed entry through decodeSegment and then StringDecoder.decode. Both
 * tables are final and complete once the class is loaded, so readers can index them with no setup.
 * putSetting keeps a first-write-wins settings map, which stays null until its first call.
 * showToast and oops report messages or errors to the user.
 */
package app.webmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.task.TaskHolder;
import app.task.TaskRunner;
import app.ui.BrowserActionListener;

public abstract class AppUtils {
    /**
     * Not assigned anywhere in this class, so it reads 0 until other code sets it.
     */
    public static int screenWidth;
    /**
     * Raw key-to-string map that stays null until putSetting first runs, so readers must handle
     * null.
     */
    public static HashMap settings;
    /**
     * Five display entries; slots 3 and 4 are computed before slots 0 to 2 but stored in index
     * order.
     */
    public static final String[] labels;
    /**
     * Eighteen entries, filled in index order during class initialization.
     */
    public static final String[] details;

    static {
        // log has an empty body and getTag only returns a constant, so these calls between the
        // table entries do not change the values stored.
        getTag();
        log("",
                "");
        String[] labelItems = new String[5];
        // Each entry is Base64-unpacked first; if that fails, decodeSegment hands back its input
        // and StringDecoder.decode receives the raw text.
        String fourthLabel = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        String fifthLabel = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        labelItems[0] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        labelItems[1] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        labelItems[2] = StringDecoder.decode(decodeSegment(""));
        labelItems[3] = fourthLabel;
        labelItems[4] = fifthLabel;
        labels = labelItems;
        getTag();
        log("",
                "");
        String[] detailItems = new String[18];
        detailItems[0] = StringDecoder.decode(decodeSegment(""));
        getTag();
        TimeUnit.values();
        detailItems[1] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Runtime.getRuntime();
        detailItems[2] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Thread.currentThread();
        detailItems[3] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        detailItems[4] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Parcel.obtain();
        detailItems[5] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        detailItems[6] = StringDecoder.decode(decodeSegment(""));
        getTag();
        detailItems[7] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        detailItems[8] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        detailItems[9] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        detailItems[10] = StringDecoder.decode(decodeSegment(""));
        getTag();
        ViewConfiguration.getLongPressTimeout();
        detailItems[11] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Thread.currentThread();
        detailItems[12] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Locale.getDefault();
        detailItems[13] = StringDecoder.decode(decodeSegment(""));
        getTag();
        log("",
                "");
        detailItems[14] = StringDecoder.decode(decodeSegment(""));
        getTag();
        detailItems[15] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Resources.getSystem();
        detailItems[16] = StringDecoder.decode(decodeSegment(""));
        getTag();
        Calendar.getInstance();
        detailItems[17] = StringDecoder.decode(decodeSegment(""));
        details = detailItems;
        getTag();
    }

    // Stores a value once per key; for "name=value" input only the unquoted part after '=' is kept.
    public static void putSetting(String settingKey, String settingValue) {
        if (settings == null) {
            settings = new HashMap();
        }

        // First write wins: once a key exists, later calls for it are ignored, even if the stored
        // value is null.
        if (settings.containsKey(settingKey)) {
            getTag();
            return;
        }
        if (settingValue != null) {
            getTag();
            if (settingValue.contains("=")) {
                // Only the second piece is kept, so "a=b=c" stores "b". Input like "abc=" splits
                // into one piece because trailing empty strings are dropped, so nothing is stored
                // and the key stays free.
                String[] spl = settingValue.split("=");
                if (spl != null && spl.length >= 2) {
                    String rawValue = spl[1];
                    getTag();
                    getTag();
                    Resources.getSystem();
                    // For theme="dark"] the kept piece "dark"] loses its quotes and then every ],
                    // and is stored as dark.
                    String unquoted = rawValue.replace("\"", "");
                    getTag();
                    Collections.emptySet();
                    settingValue = unquoted.replace("]", "");
                    settings.put(settingKey, settingValue);
                }
            } else {
                settings.put(settingKey, settingValue);
            }
        } else {
            settings.put(settingKey, settingValue);
        }
        getTag();
    }

    public static void showToast(Context context, String message) {
        // From an Activity the work is posted to its UI thread through TaskRunner with code 13.
        // Any other Context shows a long toast on the calling thread, and Toast needs that thread
        // to have a Looper.
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new TaskRunner(context, message, 13));
        } else Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        getTag();
    }

    /**
     * Precondition: context must be a BrowserActivity, otherwise this cast throws
     * ClassCastException.
     */
    public static void oops(Context context, String msg) {
        BrowserActivity browserActivity = (BrowserActivity) context;
        browserActivity.errorView.setVisibility(View.VISIBLE);
        // The listener is installed before performClick, so the click at once runs this TaskHolder
        // with msg, and the same handler stays on the button for later reloads.
        browserActivity.reloadButton.setOnClickListener(new TaskHolder(browserActivity, msg, 2));
        browserActivity.reloadButton.performClick();
        // Menu and exit buttons get BrowserActionListener with codes 1 and 2 respectively.
        browserActivity.menuButton.setOnClickListener(new BrowserActionListener(browserActivity, 1));
        browserActivity.exitButton.setOnClickListener(new BrowserActionListener(browserActivity, 2));
        getTag();
    }

    /**
     * Empty body, so every call to it is a no-op.
     */
    public static void log(String s, String s2) {
    }

    public static String getTag() {
        return "";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String encoded) {
        String segment;
        try {
            ViewConfiguration.getPressedStateDuration();
            // Malformed Base64 throws IllegalArgumentException and a missing second part throws
            // ArrayIndexOutOfBoundsException; the catch below handles both.
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            SystemClock.uptimeMillis();
            String decoded = new String(bytes);
            getTag();
            log("", "");
            String[] parts = decoded.split("");
            Looper.getMainLooper();
            segment = parts[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }
        getTag();
        getTag();
        Collections.emptySet();
        // Turns each escaped quote \' into a plain '.
        String unescaped = segment.replace("\\'", "'");
        Thread.yield();
        getTag();
        log("", "");
        getTag();
        log("\n", "\n");
        String withNewlines = unescaped.replace("", "\n");
        getTag();
        Looper.getMainLooper();
        getTag();
        log("", "");
        String result = withNewlines.replace("", "");
        Executors.defaultThreadFactory();
        getTag();
        return result;
    }
}
