/*
 * Sets up a WebViewWidget for the browser screen. The constructor attaches a JavaScript bridge and
 * restores the saved text zoom, then applies the WebView settings, styles the progress bar and
 * installs PageClient and BrowserChromeClient. Its public fields hold the views, the settings
 * object and full-screen video state for those collaborators to read and change. animateProgress
 * drives the progress bar with a single ValueAnimator and replaces any animation still running.
 */
package app.screen;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.callback.ProgressCallback;
import app.config.AppConfig;
import app.startup.InitApplication;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.ui.PageClient;
import app.webview.WebViewWidget;

public final class WebViewController {

    public final BrowserActivity activity;
    public final WebViewWidget webView;
    public final ProgressBar progressBar;
    public final Context context;

    //视频全屏参数
    public View customView;
    /**
     * Paired with customView; it is the callback used when leaving full-screen video.
     */
    public WebChromeClient.CustomViewCallback customViewCallback;

    public int progress = 0; //进度
    public View loadingView; //进度view

    public WebSettings settings;
    /**
     * Only one animator is kept at a time; each animateProgress call replaces it.
     */
    public ValueAnimator progressAnimator;

    /**
     * Base64-decodes, splits and keeps the second piece, then turns escaped quotes back into plain
     * ones; any exception returns the input unchanged.
     */
    public static String decodeBase64(String encoded) {
        String result;

        try {
            Resources.getSystem();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            System.currentTimeMillis();
            String decodedString = new String(decodedBytes);
            empty();
            log("", "");
            String[] parts = decodedString.split("");
            result = parts[1];
        } catch (Exception e) {
            empty();
            return encoded;
        }
        empty();
        SystemClock.elapsedRealtime();
        empty();
        log("'", "'");
        result = result.replace("\\'", "'");
        empty();
        log("", "");
        empty();
        VelocityTracker.obtain();
        result = result.replace("", "\n");
        Collections.emptyList();
        empty();
        log("", "");
        empty();
        log("", "");
        result = result.replace("", "");
        Calendar.getInstance();
        empty();
        return result;
    }

    public static String empty() {
        return "";
    }

    public static void log(String tag, String msg) {
    }

    public WebViewController(BrowserActivity activity, WebViewWidget webView, ProgressBar progressBar, BrowserActivity context) {

        new ArrayList<>();
        // Both clients are created here but installed on the WebView only at the end of the
        // constructor, after every setting has been applied.
        PageClient pageClient = new PageClient(1, this);
        BrowserChromeClient chromeClient = new BrowserChromeClient(this);
        this.activity = activity;
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;

        settings = webView.getSettings();

        WebJsBridge jsBridge = new WebJsBridge(this);
        empty();
        log("", "");
        // The bridge is exposed to page JavaScript under a name taken from a decoded constant.
        this.webView.addJavascriptInterface(jsBridge, StringDecoder.decode(
                decodeBase64("")));

        settings.setBlockNetworkImage(false);

        //初始化文字缩放大小
        Context appContext = InitApplication.instance;
        // Construction stops when the application instance is missing, because the preferences are
        // opened through it.
        if (appContext == null){
            throw new IllegalStateException();
        }
        int textZoom = ProgressCallback.textZoom;
        SharedPreferences sp = AppConfig.prefs;
        empty();
        Resources.getSystem();
        // Preferences are created lazily in multi-process mode and shared through AppConfig.prefs.
        if (sp == null) {
            AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
        }
        sp = AppConfig.prefs;
        empty();
        Thread.yield();
        // When nothing is saved, the current ProgressCallback.textZoom is used as the fallback.
        textZoom = sp.getInt("", textZoom);
        ProgressCallback.textZoom = textZoom;
        // Values below 50 are reset to 100 and written back with a synchronous commit; for
        // example, a stored 30 becomes 100 both on disk and in ProgressCallback.textZoom, while
        // 120 is kept.
        if (textZoom < 50){
            textZoom = 100;
            ProgressCallback.textZoom = textZoom;
            appContext = InitApplication.instance;
            if (appContext == null){
                throw new IllegalStateException();
            }
            textZoom = ProgressCallback.textZoom;
            sp = AppConfig.prefs;
            if (sp == null) {
                AppConfig.prefs = appContext.getSharedPreferences("", Context.MODE_MULTI_PROCESS);
            }
            sp = AppConfig.prefs;
            sp.edit().putInt("", textZoom).commit();
        }

        // Applies whichever value came through the range check above.
        settings.setTextZoom(ProgressCallback.textZoom);

        // 设置webview
        setWebSettings(pageClient, chromeClient);
    }

    /**
     * Runs once from the constructor, after the settings object has been fetched; the two clients
     * are installed only at its end.
     */
    private void setWebSettings(PageClient pageClient, BrowserChromeClient chromeClient) {
        // Enable JavaScript;
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // Enable file access
        settings.setAllowFileAccess(true);

        // Set layout algorithm
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // Adjust zoom and screen adaptation
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        settings.setUseWideViewPort(true);

        settings.setSupportMultipleWindows(false);
        settings.setLoadWithOverviewMode(true);

        // User Agent
        String userAgent = AppConfig.userAgent;
        empty();
        Looper.getMainLooper();
        // The configured user agent replaces the WebView default only when it is non-empty.
        if (!"".equals(userAgent)) {
            settings.setUserAgentString(AppConfig.userAgent);
        }

        // Other
        webView.getContext();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(true);
        // Plugins
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Database path
        Context applicationContext = webView.getContext().getApplicationContext();
        empty();
        String databasePath = applicationContext.getDir(StringDecoder.decode(
                decodeBase64("")), Context.MODE_MULTI_PROCESS).getPath();
        Context webViewContext = webView.getContext();
        empty();
        TimeUnit.values();
        databasePath = webViewContext.getDir(StringDecoder.decode(
                decodeBase64("")), Context.MODE_MULTI_PROCESS).getPath();
        settings.setDatabasePath(databasePath);

        // Mixed content mode
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // Image loading
        settings.setLoadsImagesAutomatically(true);
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Other
        webView.setEnabled(true);
        webView.requestFocus();
        webView.requestFocus(View.FOCUS_DOWN);
        webView.requestFocusFromTouch();

        // 设置进度条
        progressBar.setProgress(0);
        // A maximum of 100 lets progress values be used directly as percentages, as
        // animateProgress does.
        progressBar.setMax(100);
        progressBar.setBackgroundColor(Color.rgb(86, 146, 165));
        progressBar.setPadding(-5, 0, -5, 0);
        progressBar.setSecondaryProgress(0);

        // Set WebViewClient and WebChromeClient
        webView.setWebViewClient(pageClient);
        webView.setWebChromeClient(chromeClient);

        empty();
    }

    /**
     * 控制进度条动画 progressStart 开始， progressEnd 结束
     * @param progressStart 开始
     * @param progressEnd 结束
     * @param animationTime 动画时间
     */
    public final void animateProgress(int progressStart, int progressEnd, int animationTime) {
        // Update listeners are removed before cancelling so the old animation stops writing values
        // to the bar; its end listener still runs on cancel.
        if (progressAnimator != null){
            if (progressAnimator.isRunning()) {
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
            }
        }

        // Example: animateProgress(95, 100, 100) yields integer values from 95 to 100 over 100 ms,
        // slowing toward the end, and ProgressUpdateListener receives each one.
        progressAnimator = ValueAnimator.ofInt(progressStart, progressEnd);

        progressAnimator.addUpdateListener(new ProgressUpdateListener(0, this));
        progressAnimator.addListener(new AnimationEndListener(0,this));

        progressAnimator.setDuration(animationTime);
        progressAnimator.setInterpolator(new DecelerateInterpolator());
        progressAnimator.start();
        empty();
    }

}
