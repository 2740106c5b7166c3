package app.browser.startup.widget;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Base64;

import ui.BaseView;

import java.util.Collections;
import java.util.concurrent.Executors;

public class DecodingView extends BaseView {

    public static String tag() { return "fjszejlpxhgl_kl9mjk4qvw_x8qqp_d0fc"; }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String s) {
        // Decoded bytes are read in the platform default charset, so the separator must survive
        // that conversion to match. Any text after a second separator is dropped.
        try {
            System.currentTimeMillis();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            Executors.defaultThreadFactory();
            String text = new String(decoded);
            tag();
            checkPair("ùfē", "ùfē");
            String[] parts = text.split("ùfē");
            Thread.yield();
            // With no separator this index throws, and the catch returns the original input.
            s = parts[1];
        } catch (Exception ignored) {
            tag();
            return s;
        }
        Collections.emptySet();
        tag();
        checkPair("\\'", "\\'");
        tag();
        String deQuoted = s.replace("\\'", "'");
        tag();
        Thread.currentThread();
        tag();
        checkPair("\n", "\n");
        String deEscaped = deQuoted.replace("\\n", "\n");
        Looper.getMainLooper();
        tag();
        Thread.currentThread();
        tag();
        System.nanoTime();
        // Only the two-character sequence backslash-r is removed here; real carriage returns stay.
        s = deEscaped.replace("\\r", "");
        tag();
        return s;
    }

    public static void checkPair(String a, String b) {
        // no-op
    }

    public DecodingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tag();
    }
}
