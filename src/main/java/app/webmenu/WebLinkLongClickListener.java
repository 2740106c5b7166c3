/*
 * Handles long presses on a platform WebView held by a WebViewWidget. After the storage permission
 * check, it shows the same four-item image menu as the SDK-based listener, and WebLinkMenuListener
 * handles the choice. The hit test accepts only image and image-in-link results, so presses on
 * plain text links return false.
 */
package app.webmenu;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.webview.WebViewWidget;

import wlsd.wl.R;

public final class WebLinkLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final WebView webView;

    public WebLinkLongClickListener(BrowserActivity browserActivity, WebViewWidget webViewWidget) {
        this.activity = browserActivity;
        this.webView = webViewWidget;
        getTag();
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String encoded) {
        String segment;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            getTag();
            log("\u01d4b\u0107", "\u01d4b\u0107");
            // The separator is logged before use, but log has an empty body. Only parts[1] is
            // kept, and a missing separator makes that index throw, which triggers the fallback.
            String[] parts = decoded.split("\u01d4b\u0107");
            Calendar.getInstance();
            segment = parts[1];
        } catch (Exception e) {
            getTag();
            return encoded;
        }
        Locale.getDefault();
        getTag();
        getTag();
        ViewConfiguration.getPressedStateDuration();
        String unescaped = segment.replace("\\'", "'");
        TimeUnit.values();
        getTag();
        log("\\n", "\\n");
        getTag();
        System.nanoTime();
        // Literal \n is converted before \r is stripped, so a\r\nb ends as a, newline, b.
        String withNewlines = unescaped.replace("\\n", "\n");
        Calendar.getInstance();
        getTag();
        log("\\r", "\\r");
        getTag();
        log("", "");
        String result = withNewlines.replace("\\r", "");
        Calendar.getInstance();
        getTag();
        return result;
    }

    public static String getTag() {
        return "lhf8_9sk6bjp5ygudvy232m6tt92a0j5k62urzfc83j";
    }

    public static void log(String s, String s2) {
    }

    @Override
    public final boolean onLongClick(View unusedView) {
        // Without storage permission the press is not consumed, and the WebView's own long-press
        // handling proceeds.
        if (!((BrowserActivity) activity).requestStoragePermission()) {
            return false;
        }

        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE || hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // A disabled menu still returns true, so image presses are consumed with no dialog.
            if (!AppConfig.longPressMenuEnabled) {
                return true;
            }
            AppConfig.beforeMenuShown(activity);

            String[] items = new String[]{activity.getString(R.string.b4), activity.getString(R.string.b8), activity.getString(R.string.b7), activity.getString(R.string.ai)};
            // The menu listener receives this hit result rather than a fresh hit test taken when
            // an item is picked.
            AlertDialog dialog = new AlertDialog.Builder(activity).setSingleChoiceItems(items, 0, new WebLinkMenuListener(this, hitTestResult)).create();
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.b6));
            dialog.show();
            return true;

        }
        // Non-image hits return false so the default handling applies.
        return false;
    }
}
