package app.browser.startup.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import ui.WebTouchListener;

import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class BaseWebView extends WebView {

    public static String marker() { return "kqx_7fww7tdtsgkw0azidp7mwc"; }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String s) {
        try {
            SystemClock.elapsedRealtime();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            System.nanoTime();
            String text = new String(decoded);
            marker();
            String[] parts = text.split("ǖúē");
            Locale.getDefault();
            s = parts[1];
        } catch (Exception ignored) {
            marker();
            return s;
        }
        Resources.getSystem();
        marker();
        SystemClock.elapsedRealtime();
        marker();
        checkPair("'", "'");
        // Unescaping runs in a fixed order: \' becomes ', then literal \n becomes a newline, then
        // literal \r is dropped. For example a\nb\r gives "a", newline, "b".
        String deQuoted = s.replace("\\'", "'");
        Resources.getSystem();
        marker();
        checkPair("\\n", "\\n");
        marker();
        checkPair("\n", "\n");
        String deEscaped = deQuoted.replace("\\n", "\n");
        Thread.yield();
        marker();
        Thread.yield();
        marker();
        s = deEscaped.replace("\\r", "");
        ViewConfiguration.getLongPressTimeout();
        marker();
        return s;
    }

    public static void checkPair(String a, String b) {
        // no-op
    }

    /**
     * The view is made clickable so WebTouchListener(3, this) receives touches.
     */
    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.getView().setClickable(true);
        this.getView().setOnTouchListener(new WebTouchListener(3, this));
        marker();
    }
}
