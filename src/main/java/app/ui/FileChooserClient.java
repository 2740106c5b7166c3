/*
 * Handles file picker requests from the X5 web view by storing the callback on the host activity
 * and opening its more menu, leaving the activity to answer through that stored callback. The
 * newer multi-file path and the older single-file path write to different activity fields, so code
 * answering the picker must check both. decodeString is a standalone helper that splits a
 * Base64-decoded payload on its own separator and unescapes the second piece.
 */
package app.ui;

import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.util.Calendar;

import app.startup.BrowserActivity;

public final class FileChooserClient extends WebChromeClient {
    public final BrowserActivity host;

    public FileChooserClient(BrowserActivity host) {
        this.host = host;
        getTag();
    }

    public static String getTag() { return "v03vyd1wa4n9uouc6252tk3sloon";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeString(String str) {
        String temp = "";
        try {


            byte[] result = Base64.decode(str, Base64.DEFAULT);

            Looper.getMainLooper();

            String rawResource = new String(result);
            getTag();

            Calendar.getInstance();

            // This separator differs from the other classes' helpers, so payloads are not
            // interchangeable; a missing separator makes index 1 throw and the input is returned
            // as given.
            String[] getResult1 = rawResource.split("\ue7c8\u01d6\u010b");
            SystemClock.elapsedRealtime();
            temp = getResult1[1];

        } catch (Exception e) {
            getTag();
            return str;
        }

        ViewConfiguration.getPressedStateDuration();
        getTag();
        ignore("\\'", "\\'");
        getTag();
        ignore("\'", "'");

        // Quotes and newlines are unescaped first, then escaped carriage returns are dropped
        // entirely.
        temp = temp.replace("\\'", "\'");

        getTag();


        getTag();
        System.nanoTime();
        temp = temp.replace("\\n", "\n");

        SystemClock.uptimeMillis();
        getTag();
        ignore("\\r", "\\r");
        getTag();

        temp = temp.replace("\\r", "");

        ViewConfiguration.getPressedStateDuration();
        getTag();

        return temp;
    }

    // Intentionally does nothing.
    public static void ignore(String contents, String base64) {

    }

    @Override
    public final boolean onShowFileChooser(WebView webView,
                                           ValueCallback<Uri[]> filePathCallback,
                                           FileChooserParams fileChooserParams) {

        // Returning true tells the web view the app now owns this callback and will answer it.
        host.uploadCallback = filePathCallback;
        host.showMoreMenu();
        return true;
    }

    @Override
    public final void openFileChooser(ValueCallback<Uri> uploadMsg,
                                      String acceptType, String capture) {


        // Only the single-Uri callback is kept here; the accept type and capture hints are not
        // stored.
        host.filePathCallback = uploadMsg;
        host.showMoreMenu();
        getTag();
    }


}
