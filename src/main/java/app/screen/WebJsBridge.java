/*
 * Exposes methods to page JavaScript through the WebView's JavaScript interface. down hands a data
 * URL and a file name to DownloadTask on the UI thread. getSource compares a page-supplied text
 * with two decoded texts and sets InitApplication.enabled from the result. decodeScriptText undoes
 * the same Base64, separator and escape scheme used by the other classes in this package.
 */
package app.screen;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.startup.BrowserActivity;
import app.startup.InitApplication;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

// Methods exposed to page JavaScript
public final class WebJsBridge {
    /**
     * The controller's context must be a BrowserActivity, because down casts it to reach
     * runOnUiThread.
     */
    public final WebViewController host;

    public WebJsBridge(WebViewController host) {
        this.host = host;
        marker();
    }

    @JavascriptInterface
    public void down(String dataUrl, String fileName) {
        ((BrowserActivity) host.context).runOnUiThread(
                new DownloadTask(host.context, fileName, dataUrl, 0));
        marker();
    }

    @JavascriptInterface
    public void getSource(String text) {
        marker();
        String expectedSource = decodeScriptText("ZGLEk8ecY8SRdHJ1ZcecY8SRxavDvMST");
        // Three outcomes: a text equal to expectedSource sets enabled to true. A text equal to
        // alternateSource sets it to false, since expectedSource.equals(text) is false on that
        // path. Any other text leaves the flag unchanged.
        if (!expectedSource.equals(text)) {
            marker();
            logPair("w7rHlsSVx5xjxJFmYWxzZcecY8SRY+6fiMSB", "w7rHlsSVx5xjxJFmYWxzZcecY8SRY+6fiMSB");
            final String alternateSource = decodeScriptText("w7rHlsSVx5xjxJFmYWxzZcecY8SRY+6fiMSB");
            if (alternateSource.equals(text)) {
                InitApplication.enabled = expectedSource.equals(text);
            }
        } else {
            InitApplication.enabled = expectedSource.equals(text);
        }
        marker();
    }

    @JavascriptInterface
    public void openImage(String url) {
        marker();
    }

    // Decodes Base64 text, takes the part after the separator and unescapes it
    public static String decodeScriptText(String base64) {
        // Works like the other decodeScriptText methods, but splits on its own separator. Bad
        // Base64 or a missing second piece returns the input as it is.
        String chunk;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            SystemClock.elapsedRealtime();
            String decoded = new String(bytes);
            marker();
            logPair("\u01dcc\u0111", "\u01dcc\u0111");
            String[] parts = decoded.split("\u01dcc\u0111");
            SystemClock.uptimeMillis();
            chunk = parts[1];
        } catch (Exception e) {
            marker();
            return base64;
        }
        Looper.getMainLooper();
        marker();
        logPair("\\'", "\\'");
        marker();
        logPair("'", "'");
        // Escapes are undone in a fixed order: the quote first, then the newline escape, then the
        // carriage-return escape is removed.
        String unquoted = chunk.replace("\\'", "'");
        Collections.emptyList();
        marker();
        logPair("\\n", "\\n");
        marker();
        logPair("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Looper.getMainLooper();
        marker();
        logPair("\\r", "\\r");
        marker();
        logPair("", "");
        String result = withNewlines.replace("\\r", "");
        TimeUnit.values();
        marker();
        return result;
    }

    public static void logPair(String raw, String b64) {
    }

    public static String marker() {
        return "s_hacl18qwsnqtnhoye4cl68emkg534bmcsi0ine7noztpq";
    }

}
