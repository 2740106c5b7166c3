package app.webview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.os.Parcel;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.webmenu.AppUtils;

import app.browser.startup.widget.BaseWebView;
import app.startup.BrowserActivity;

public class TouchWebView extends BaseWebView {

	public static String marker2() { return "eracxwfvj5v_ykh3l6cs"; }

	// Base64-decodes the input, takes the part after the separator and unescapes it;
	// returns the input unchanged if that fails.
	public static String decodeSegment(String s) {
		// The input comes back unchanged when Base64 decoding fails or the separator is absent.
		// Otherwise only the first segment after the separator is kept.
		try {
			Resources.getSystem();
			byte[] decoded = Base64.decode(s, Base64.DEFAULT);
			Resources.getSystem();
			String text = new String(decoded);
			marker2();
			Parcel.obtain();
			s = text.split("üūĕ")[1];
		} catch (Exception ignored) {
			marker2();
			return s;
		}
		VelocityTracker.obtain();
		marker2();
		checkPair2("\\'", "\\'");
		marker2();
		checkPair2("'", "'");
		String deQuoted = s.replace("\\'", "'");
		System.currentTimeMillis();
		marker2();
		System.currentTimeMillis();
		marker2();
		checkPair2("\n", "\n");
		String deEscaped = deQuoted.replace("\\n", "\n");
		marker2();
		ViewConfiguration.getLongPressTimeout();
		marker2();
		checkPair2("", "");
		s = deEscaped.replace("\\r", "");
		marker2();
		return s;
	}

	public static void checkPair2(String a, String b) {
		// no-op
	}

	/**
	 * The constructor of BaseWebView already makes the view clickable and attaches
	 * WebTouchListener(3, this).
	 */
	public TouchWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		marker2();
	}

	public float lastRawX;
	public View.OnTouchListener touchListener;

	@Override
	public final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		marker2();
	}


	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		boolean requestDisallow = true;
		// Every event starts by disallowing parent interception; only ACTION_MOVE can hand control
		// back.
		requestDisallowInterceptTouchEvent(requestDisallow);
		if (touchListener != null) {
			// The listener sees each event before the WebView does. Its return value is ignored,
			// so it cannot consume events.
			touchListener.onTouch(this, ev);
		}
		// getAction() is compared without masking, so pointer-indexed actions such as a second
		// finger down match neither branch.
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			ev.getRawY();
			lastRawX = ev.getRawX();
		} else if (action == MotionEvent.ACTION_MOVE) {
			// Let the parent intercept only for gestures that started near the left edge.
			requestDisallow = !(lastRawX < AppUtils.screenWidth * 1.0f / 5);
			// Passing false lets the parent intercept. With AppUtils.screenWidth 1080 the threshold is
			// 216, so a press at raw x 100 lets the parent take the move.
			requestDisallowInterceptTouchEvent(requestDisallow);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public final boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	@Override
	public final void onScrollChanged(int currentX, int currentY, int prevX, int prevY) {
		super.onScrollChanged(currentX, currentY, prevX, prevY);
		marker2();
	}

	@Override
	public final boolean canScrollHorizontally(int direction) {
		final int range = computeHorizontalScrollRange();
		final int current = computeHorizontalScrollOffset();
		final int maxScroll = range - computeHorizontalScrollExtent();
		if (maxScroll == 0) {
			return false;
		}
		// A maxScroll of 0 means the content fits. Rightward scrolling stops 1 px before the end,
		// so with maxScroll 600 it is allowed only while the offset is below 599.
		return direction < 0 ? current > 0 : current < maxScroll - 1;
	}

	/**
	 * This listener is only stored here; dispatchTouchEvent invokes it.
	 */
	public void setOnTouchListenerWebview(View.OnTouchListener l) {
		touchListener = l;
		marker2();
	}

	/**
	 * The argument is ignored and no state changes.
	 */
	public void setParent(int i) {
		marker2();
	}

	/**
	 * The argument is ignored and no state changes.
	 */
	public void setWebViewPage(BrowserActivity browserActivity) {
		marker2();
	}
}
