package app.webview;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import app.webmenu.AppUtils;

import ui.WebTouchListener;

import java.util.concurrent.TimeUnit;

import app.startup.BrowserActivity;

public class WebViewWidget extends WebView {

    public static String marker() { return "vvgb3fread3uigmsdy638y6j5n4_c3ha4e3526tk3z"; }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String s) {
        // The separator is three characters long. A missing separator or a Base64 error returns
        // the input unchanged, and text after a second separator is lost.
        try {
            TimeUnit.values();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            Thread.currentThread();
            String text = new String(decoded);
            marker();
            Thread.yield();
            s = text.split("\ue7c8\ue7c8\u0101")[1];
        } catch (Exception ignored) {
            marker();
            return s;
        }
        Parcel.obtain();
        marker();
        System.nanoTime();
        marker();
        checkPair("'", "'");
        // \' is unescaped first, then literal \n becomes a newline, and last the literal
        // backslash-r pairs are removed.
        String deQuoted = s.replace("\\'", "'");
        marker();
        checkPair("\\n", "\\n");
        marker();
        String deEscaped = deQuoted.replace("\\n", "\n");
        marker();
        SystemClock.elapsedRealtime();
        marker();
        checkPair("", "");
        s = deEscaped.replace("\\r", "");
        marker();
        return s;
    }

    public static void checkPair(String a, String b) {
        // no-op
    }

    public float lastRawX;
    public View.OnTouchListener touchListener;

    public WebViewWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClickable(true);
        // This view-level listener is separate from the touchListener field. That field is set
        // through setOnTouchListenerWebview and is called at the start of dispatchTouchEvent.
        this.setOnTouchListener(new WebTouchListener(2, this));
        marker();
    }


    @Override
    public final void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        marker();
    }


    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        boolean requestDisallow = true;
        // Interception is disallowed for every event; only ACTION_MOVE below can allow it again.
        requestDisallowInterceptTouchEvent(requestDisallow);
        if (this.touchListener != null) {
            // The result of onTouch is ignored, so the listener cannot stop dispatch.
            this.touchListener.onTouch(this, ev);
        }
        // Raw getAction() values are compared, so pointer-indexed actions fall through untouched.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ev.getRawY();
                this.lastRawX = ev.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Let the parent intercept only for gestures that started near the left edge.
                if (this.lastRawX >= (AppUtils.screenWidth * 1.0f) / 5.0f) {
                    requestDisallow = true;
                } else {
                    requestDisallow = false;
                }
                // When false is passed the parent may intercept. With AppUtils.screenWidth 720 the
                // threshold is 144, and a gesture that went down at x 50 gives the move to the
                // parent.
                requestDisallowInterceptTouchEvent(requestDisallow);
                break;
        }
        return super.dispatchTouchEvent(ev);
    }


    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }


    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    @Override
    public final void onScrollChanged(int lastX, int lastY, int oldX, int oldY) {
        super.onScrollChanged(lastX, lastY, oldX, oldY);
        marker();
    }


    @Override
    public final boolean canScrollHorizontally(int direction) {
        boolean canScroll = false;
        int offset = computeHorizontalScrollOffset();
        // range is the largest offset. For a scroll range of 1000 and an extent of 400 it is 600.
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if (range != 0) {
            // direction 0 counts as rightward. Rightward is allowed while offset < range - 1, so
            // 598 passes and 599 does not.
            if (direction >= 0 ? offset < range - 1 : offset > 0) {
                canScroll = true;
            }
        }
        return canScroll;
    }

    public void setOnTouchListenerWebview(View.OnTouchListener listener) {
        this.touchListener = listener;
        marker();
    }

    /**
     * hostId is ignored and nothing changes.
     */
    public void setParent(int hostId) {
        marker();
    }

    /**
     * The argument is ignored and nothing changes.
     */
    public void setWebViewPage(BrowserActivity bindTitleWidget) {
        marker();
    }
}
