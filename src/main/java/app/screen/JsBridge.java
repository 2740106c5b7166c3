/*
 * Exposes methods to page JavaScript for a WebView owned by a WebViewConfigurator. getSource
 * switches InitApplication.enabled according to a value the page reports, and down hands a
 * download request to the UI thread.
 */
package app.screen;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Locale;

import app.startup.InitApplication;
import app.startup.BrowserActivity;

public final class JsBridge {

    public final WebViewConfigurator owner;

    /**
     * Base64-decodes the input, splits on a fixed separator and keeps the second piece, then turns
     * escaped quotes and \n into real characters and drops \r sequences; any exception, such as a
     * missing second piece, returns the input unchanged.
     */
    public static String decodeBase64(String encoded) {
        String result;

        try {
            Parcel.obtain();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            String decodedString = new String(decodedBytes);
            filler();
            log("\u00f9b\u010f", "\u00f9b\u010f");
            String[] parts = decodedString.split("\u00f9b\u010f");
            SystemClock.elapsedRealtime();
            result = parts[1];
        } catch (Exception e) {
            filler();
            return encoded;
        }
        filler();
        log("\\'", "\\'");
        filler();
        Thread.yield();
        result = result.replace("\\'", "'");
        Resources.getSystem();
        filler();
        log("\\n", "\\n");
        filler();
        log("\n", "\n");
        result = result.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        filler();
        Locale.getDefault();
        filler();
        log("", "");
        result = result.replace("\\r", "");
        filler();
        return result;
    }

    public static String filler() {
        return "b21me5blrd4_cwuuq62endle397bk2mthi68o1f";
    }

    public static void log(String tag, String msg) {
    }

    public JsBridge(WebViewConfigurator owner) {
        this.owner = owner;
        filler();
    }

    @JavascriptInterface
    public void getSource(String source) {

        filler();

        String decoded = decodeBase64("x5TDvMSPw7lixI90cnVlw7lixI/Hlu6fiMSR");
        // Case by case: a source equal to the first decoded constant sets enabled to true; a
        // source equal to the alternate constant sets it to false, since decoded differs from
        // source on that path; any other value leaves the flag as it was.
        if (!decoded.equals(source)) {
            filler();
            log("x5nNfqNMa5uiiG4fIZbqFgY6SgESc5iNgJGQ", "x5nNfqNMa5uiiG4fIZbqFgY6SgESc5iNgJGQ");

            String alternateSource = decodeBase64("x5nNfqNMa5uiiG4fIZbqFgY6SgESc5iNgJGQ");
            if (alternateSource.equals(source)) {
                InitApplication.enabled = decoded.equals(source);
            }
        } else {
            InitApplication.enabled = decoded.equals(source);
        }
        filler();
    }

    @JavascriptInterface
    public void openImage(String string) {
        filler();
    }

    @JavascriptInterface
    public void down(final String url, final String webTitle) {
        // JavaScript interface calls arrive off the main thread, so a DownloadTask carrying the
        // title and URL is posted to the UI thread; the context must be a BrowserActivity.
        Context ctx = owner.context;
        ((BrowserActivity) ctx).runOnUiThread(new DownloadTask(ctx, webTitle, url, 1));
        filler();
    }
}
