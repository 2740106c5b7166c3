/*
 * Shows an image action menu when the user long-presses an image in the SDK WebView, but only
 * after storage permission is granted. The chosen item is handled by WebImageMenuListener, using
 * the hit-test result taken at press time. onLongClick does not use decodeSegment, getTag or log.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.Parcel;
import android.util.Base64;
import android.view.View;

import com.tencent.smtt.sdk.WebView;

import java.util.Locale;
import java.util.concurrent.Executors;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.webview.TouchWebView;

import wlsd.wl.R;

public final class WebImageLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public WebImageLongClickListener(BrowserActivity browserActivity, TouchWebView touchWebView) {
        this.activity = browserActivity;
        this.webView = touchWebView;
        getTag();
    }

    public static void log(String s, String s2) {
    }

    public static String getTag() {
        // Returns a fixed string; every call shown here discards it.
        return "nutsoxs_o1glvi3wpympyaq6db5";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String encoded) {
        String segment;
        try {
            Parcel.obtain();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decoded = new String(bytes);
            getTag();
            Executors.defaultThreadFactory();
            // Keeps only the text between the first and second separator. Input without the
            // separator throws here, and the input is returned as is.
            segment = decoded.split("c\ue7c8\u0105")[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }
        Thread.currentThread();
        getTag();
        log("\\'", "\\'");
        getTag();
        log("'", "'");
        // Escapes are undone in order: \' becomes ', a literal \n becomes a newline, then a
        // literal \r is removed, so it\'s\r becomes it's.
        String unescaped = segment.replace("\\'", "'");
        Locale.getDefault();
        getTag();
        log("\\n", "\\n");
        getTag();
        log("\n", "\n");
        String withNewlines = unescaped.replace("\\n", "\n");
        Looper.getMainLooper();
        getTag();
        log("\\r", "\\r");
        getTag();
        Looper.getMainLooper();
        String result = withNewlines.replace("\\r", "");
        Thread.yield();
        getTag();
        return result;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Returning false when permission is missing leaves the long press unconsumed, so the
        // view's default handling runs.
        if (!((BrowserActivity) activity).requestStoragePermission()) {
            return false;
        }
        WebView.HitTestResult hitTestResult = this.webView.getHitTestResult();
        // Only plain images and images inside links open the menu; every other hit type falls
        // through to false.
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            if (!AppConfig.longPressMenuEnabled) {
                // With the menu turned off, the press is still consumed, so no other long-press
                // handling runs for images.
                return true;
            }
            AppConfig.beforeMenuShown(activity);
            String[] items = {activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7), activity.getString(R.string.ai)};
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(items, 0, new WebImageMenuListener(this, hitTestResult)).create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.b6));
            dialog.show();
            return true;
        }
        return false;
    }
}
