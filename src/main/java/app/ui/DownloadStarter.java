/*
 * Receives download requests from the web view and hands only the URL to the web menu manager's
 * queue, wrapped in a task runner of type 9 owned by this listener. The URL is the only argument
 * used; user agent, disposition, MIME type and length are not passed on. decodeString is a
 * standalone helper that turns a Base64 payload into text by splitting on a separator and
 * unescaping the second piece.
 */
package app.ui;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;

import app.startup.BrowserActivity;
import app.task.TaskRunner;
import app.webmenu.WebMenuManager;

public final class DownloadStarter implements DownloadListener {
    public final BrowserActivity target;

    public DownloadStarter(BrowserActivity target) {
        this.target = target;
        getTag();
    }

    public static String getTag() {

        return "yaob8aj89mf985gcxyifa9n5s8l4m6dym09_2";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeString(String str) {
        String temp = "";
        try {



            Parcel.obtain();

            byte[] result = Base64.decode(str, Base64.DEFAULT);
            Thread.yield();

            String rawResource = new String(result);
            getTag();

            Runtime.getRuntime();

            // If the separator is missing, split yields one element and index 1 throws, so the
            // catch returns the undecoded input; invalid Base64 ends the same way.
            String[] getResult1 = rawResource.split("da\u010b");
            System.currentTimeMillis();
            temp = getResult1[1];

        } catch (Exception e) {
            getTag();
            return str;
        }

        Looper.getMainLooper();
        getTag();
        Parcel.obtain();
        getTag();
        ViewConfiguration.getLongPressTimeout();

        // Escaped quotes become plain quotes and escaped newlines become real newlines, while
        // escaped carriage returns are deleted rather than converted.
        temp = temp.replace("\\'", "\'");

        SystemClock.elapsedRealtime();
        getTag();
        System.currentTimeMillis();
        getTag();
        Parcel.obtain();

        temp = temp.replace("\\n", "\n");

        Looper.getMainLooper();
        getTag();
        ignore("\\r", "\\r");

        getTag();
        ignore("", "");



        temp = temp.replace("\\r", "");

        System.nanoTime();
        getTag();

        return temp;
    }

    // Intentionally does nothing.
    public static void ignore(String contents, String base64) {

    }

    @Override
    public final void onDownloadStart(String url, String useragent,
                                      String contentDisposition, String mimetype, long contentLength) {


        // Queuing the task returns at once, so the download is not handled on this callback.
        WebMenuManager.getInstance().enqueue(
                new TaskRunner(this, 9, url));
        getTag();

    }
}
