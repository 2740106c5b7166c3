/*
 * Sets up an X5 web view for the browser screen and drives its progress bar. The constructor
 * builds the page client, chrome client and a JavaScript bridge around this object, applies the
 * saved text zoom from shared preferences, then turns on scripting, storage, caching and other web
 * settings, and attaches the clients last. The clients and bridge all receive this instance, so
 * they can reach its public fields such as the web view, progress bar and host activity.
 * animateProgress replaces any running progress animation with a new decelerating one.
 */
package app.screen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;

import java.util.ArrayList;

import app.config.AppConfig;
import app.startup.InitApplication;
import app.startup.StringDecoder;
import app.startup.BrowserActivity;
import app.webview.TouchWebView;
import app.ui.BrowserWebViewClient;
import app.callback.ProgressCallback;

public final class WebViewConfigurator {
	public WebSettings webSettings;
	public final TouchWebView webView;
	public View loadingView;
	public View customView;
	public IX5WebChromeClient.CustomViewCallback customViewCallback;
	public final ProgressBar progressBar;
	public final BrowserActivity host;
	public final Context context;
	public ValueAnimator progressAnimator;
	public int loadState = 0;

	/**
	 * Both clients are created with this before the final fields are assigned, so those fields are
	 * still null if read inside the clients' own constructors; they are attached to the view only
	 * at the end, once every setting is applied.
	 */
	public WebViewConfigurator(final BrowserActivity host, final TouchWebView webView, final ProgressBar progressBar, final BrowserActivity context) {
		new ArrayList<>();
		final BrowserWebViewClient webViewClient = new BrowserWebViewClient(1, this);
		final ChromeClient chromeClient = new ChromeClient(this);
		this.host = host; this.webView = webView; this.progressBar = progressBar; this.context = context;
		webSettings = webView.getSettings();
		final JsBridge bridge = new JsBridge(this);
		webView.addJavascriptInterface(bridge, StringDecoder.decode(decodeString("")));
		webSettings.setBlockNetworkImage(false);
		Context app = InitApplication.instance;
		if (app == null) throw new IllegalStateException();
		// Preferences are opened lazily and shared through AppConfig, so whichever caller runs
		// first creates them; a missing application instance aborts construction with
		// IllegalStateException.
		if (AppConfig.prefs == null) {
			AppConfig.prefs = app.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
		}
		ProgressCallback.textZoom = AppConfig.prefs.getInt("", ProgressCallback.textZoom);
		// A stored zoom below 50, for example 30, is reset to 100 and written back at once with
		// commit, so the next read returns 100; the same lazy preference check is repeated before
		// the write.
		if (ProgressCallback.textZoom < 50) {
			ProgressCallback.textZoom = 100;
			app = InitApplication.instance;
			if (app == null) throw new IllegalStateException();
			if (AppConfig.prefs == null) {
				AppConfig.prefs = app.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
			}
			AppConfig.prefs.edit().putInt("", ProgressCallback.textZoom).commit();
		}
		webSettings.setTextZoom(ProgressCallback.textZoom);
		final WebSettings s = webView.getSettings();
		s.setJavaScriptEnabled(true);
		s.setJavaScriptCanOpenWindowsAutomatically(true);
		s.setAllowFileAccess(true);
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		s.setSupportZoom(false);
		s.setBuiltInZoomControls(false);
		s.setDisplayZoomControls(false);
		s.setUseWideViewPort(true);
		s.setSupportMultipleWindows(false);
		s.setLoadWithOverviewMode(true);
		// The user agent is replaced only when a non-empty one is configured; otherwise the view
		// keeps its default.
		if (!"".equals(AppConfig.userAgent)) s.setUserAgentString(AppConfig.userAgent);
		s.setCacheMode(WebSettings.LOAD_DEFAULT);
		s.setDatabaseEnabled(true);
		s.setDomStorageEnabled(true);
		s.setGeolocationEnabled(true);
		s.setPluginState(WebSettings.PluginState.ON_DEMAND);
		s.setAppCacheEnabled(true);
		s.setAppCacheMaxSize(Long.MAX_VALUE);
		s.setAppCachePath(webView.getContext().getApplicationContext().getDir(StringDecoder.decode(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
		s.setDatabasePath(webView.getContext().getDir(StringDecoder.decode(decodeString("")), Context.MODE_MULTI_PROCESS).getPath());
		s.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		s.setLoadsImagesAutomatically(true);
		s.setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Both extension calls run only when the view reports an extension, and are skipped when
		// it returns null.
		if (webView.getX5WebViewExtension() != null) {
			final Bundle data = new Bundle();
			data.putBoolean(StringDecoder.decode(decodeString("")), true);
			data.putBoolean(StringDecoder.decode(decodeString("")), false);
			data.putInt(StringDecoder.decode(decodeString("")), 1);
			webView.getX5WebViewExtension().invokeMiscMethod(StringDecoder.decode(decodeString("")), data);
		}
		if (webView.getX5WebViewExtension() != null) {
			webView.getX5WebViewExtension().setScrollBarFadingEnabled(false);
		}
		webView.setEnabled(true);
		webView.requestFocus();
		webView.requestFocus(View.FOCUS_DOWN);
		webView.requestFocusFromTouch();
		// The bar starts empty on a 0 to 100 scale.
		progressBar.setProgress(0);
		progressBar.setMax(100);
		progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
		progressBar.setPadding(-5, 0, -5, 0);
		progressBar.setSecondaryProgress(0);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(chromeClient);
	}

	public final void animateProgress(int from, int to, int duration) {
		// A running animation loses its update listeners before cancel so it stops moving the bar,
		// while its end listener still gets the end callback that cancel triggers. For example
		// animateProgress(20, 80, 300) then animates from 20 to 80 over 300 milliseconds, slowing
		// near the end.
		if (progressAnimator != null && progressAnimator.isRunning()) {progressAnimator.removeAllUpdateListeners(); progressAnimator.cancel();}
		progressAnimator = ValueAnimator.ofInt(from, to);
		progressAnimator.addUpdateListener(new ProgressUpdateListener(1, this));
		progressAnimator.addListener(new AnimationEndListener(1, this));
		progressAnimator.setDuration(duration);
		progressAnimator.setInterpolator(new DecelerateInterpolator());
		progressAnimator.start();
	}

	public static void noOp(String a, String b) {}
	public static String emptyString() { return ""; }

	// Base64-decodes the input, takes the second split segment and unescapes it; returns the input unchanged on failure
	public static String decodeString(String input) {
		String result;
		try {
			byte[] decoded = Base64.decode(input, Base64.DEFAULT);
			String text = new String(decoded);
			String[] parts = text.split("");
			result = parts[1];
		} catch (Exception e) {
			// Any failure, such as invalid Base64 or fewer than two segments after the split,
			// returns the raw input untouched.
			return input;
		}
		// Unescaping runs only on a segment that was extracted successfully, since the failure
		// path has already returned.
		result = result.replace("\\'", "'");
		result = result.replace("", "\n");
		result = result.replace("", "");
		return result;
	}

}
