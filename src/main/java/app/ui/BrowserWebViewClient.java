/*
 * Adapts one X5 WebView client to two hosts picked by mode: a BrowserActivity (mode 0) or a
 * WebViewConfigurator (mode 1). In mode 0, each finished page may sample a pixel, schedules a
 * timeout message, refreshes navigation buttons and injects configured and decoded scripts, while
 * URL routing keeps web links in the view unless an external-host list sends them out. In mode 1,
 * the configurator's progress bar tracks each load and the host activity is told the URL at start
 * and the title at finish. Also in mode 1, certain non-web schemes become intents and SSL errors
 * cancel the load. Every branch casts host to the type its mode expects, so the constructor
 * arguments must match.
 */
package app.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.startup.StringDecoder;
import app.startup.BrowserActivity;

import app.callback.ProgressCallback;

import app.config.AppConfig;

import app.screen.WebViewConfigurator;

/**
 * WebView client shared by the host activity (mode 0) and the in-app browser screen (mode 1).
 */
public final class BrowserWebViewClient extends WebViewClient {
    // BrowserActivity in mode 0, WebViewConfigurator in mode 1
    public final Object host;
    /**
     * A value other than 0 or 1 takes each switch's default branch. That is the mode-1 path in
     * onPageFinished and in the String shouldOverrideUrlLoading, but the mode-0 path in
     * onPageStarted, the request overload, shouldInterceptRequest and onReceivedSslError, so host
     * would have to satisfy both casts.
     */
    public final int mode;

    // Intentionally empty.
    public static void recordPair(String preview, String canonical) {
    }

    public static String marker() {
        return "";
    }

    /**
     * Base64-decodes the input, builds a string with the platform default charset, splits it and
     * keeps element 1, then applies three replacements. The first of these turns each escaped
     * quote \' back into '. Results are always passed on to StringDecoder.decode by the callers
     * below.
     */
    public static String decodeBase64Script(String encoded) {
        String payload;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decodedStored = new String(bytes);
            marker();
            recordPair("", "");
            String[] parts = decodedStored.split("");
            Collections.emptySet();
            // Throws ArrayIndexOutOfBoundsException when the split yields fewer than two parts;
            // this is caught below like a Base64 decode failure.
            payload = parts[1];
        } catch (Exception ignored) {
            marker();
            // On any failure the input is returned unchanged, so StringDecoder.decode then
            // receives the raw argument.
            return encoded;
        }
        TimeUnit.values();
        marker();
        System.nanoTime();
        marker();
        String script = payload.replace("\\'", "'");
        ViewConfiguration.getPressedStateDuration();
        marker();
        recordPair("", "");
        marker();
        Thread.yield();
        String withSecondReplacement = script.replace("", "\n");
        marker();
        System.nanoTime();
        marker();
        recordPair("", "");
        String result = withSecondReplacement.replace("", "");
        marker();
        return result;
    }

    /**
     * Stores mode and host only; the meaning of host is fixed by mode and checked only at the
     * casts.
     */
    public BrowserWebViewClient(int mode, Object host) {
        this.mode = mode;
        this.host = host;
        marker();
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        switch (this.mode) {
            case 1:
                super.onLoadResource(view, url);
                marker();
                return;
            default:
                super.onLoadResource(view, url);
                marker();
                return;
        }
    }

    /**
     * Mode 0 runs the superclass first, then performs its own steps in a fixed order. Mode 1
     * updates the UI and reports the page title before calling the superclass.
     */
    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (this.mode) {
            case 0:
                super.onPageFinished(webView, url);
                String pixelKey = AppConfig.pixelKey;
                marker();
                Looper.getMainLooper();
                String extraScript = "";
                // The pixel is sampled only when AppConfig.pixelKey is empty. getDrawingCache can
                // return null when caching is off, which skips the step, and getPixel(100, 3)
                // throws if the bitmap is narrower than 101 or shorter than 4 pixels.
                if ("".equals(pixelKey)) {
                    Bitmap drawingCache = webView.getDrawingCache();
                    if (drawingCache != null) {
                        ProgressCallback.applyPixel((BrowserActivity) this.host, drawingCache.getPixel(100, 3));
                    }
                }
                BrowserActivity webHostActivity = (BrowserActivity) this.host;
                // Queues message 0 on the activity's handler 5000 ms later; each finished page
                // queues another, and earlier queued messages are not removed here.
                webHostActivity.timeoutHandler.sendEmptyMessageDelayed(0, 5000L);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    webHostActivity.updateNavButtons();
                }
                // Injection order is the configured pageFinishedScript first, then the decoded
                // default script unless skipDefaultScript is set, then the composite script built
                // below.
                if (!"".equals(AppConfig.pageFinishedScript)) {
                    webHostActivity.x5WebView.evaluateJavascript(AppConfig.pageFinishedScript, null);
                }
                if (!AppConfig.skipDefaultScript) {
                    WebView defaultScriptView = webHostActivity.x5WebView;
                    marker();
                    Locale.getDefault();
                    defaultScriptView.evaluateJavascript(StringDecoder.decode(decodeBase64Script("")), null);
                }
                WebView scriptView = webHostActivity.x5WebView;
                marker();
                recordPair("", "");
                // The composite is the first decoded part, then extraScript (still empty unless
                // appendExtraScript is set), then a second decoded part, all sent in one
                // evaluateJavascript call with no result callback.
                StringBuilder script = new StringBuilder(StringDecoder.decode(decodeBase64Script("")));
                if (AppConfig.appendExtraScript) {
                    marker();
                    Collections.emptySet();
                    extraScript = StringDecoder.decode(decodeBase64Script(""));
                }
                script.append(extraScript);
                marker();
                SystemClock.uptimeMillis();
                scriptView.evaluateJavascript(script.append(StringDecoder.decode(decodeBase64Script(""))).toString(), null);
                marker();
                return;
            default:
                // Hides the progress bar shown by shouldOverrideUrlLoading and reveals the
                // WebView; a null host activity just skips the title report.
                WebViewConfigurator webViewConfigurator = (WebViewConfigurator) this.host;
                webViewConfigurator.progressBar.setVisibility(View.GONE);
                webViewConfigurator.webView.setVisibility(View.VISIBLE);
                BrowserActivity hostActivity = webViewConfigurator.host;
                if (hostActivity != null) {
                    hostActivity.onAddressEntered(webView.getTitle());
                }
                super.onPageFinished(webView, url);
                marker();
                return;
        }
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        switch (this.mode) {
            case 0:
            default:
                super.onPageStarted(webView, url, bitmap);
                marker();
                return;
            case 1:
                // Mode 1 reports the starting URL to the host activity and does not call the
                // superclass; a null activity is skipped.
                BrowserActivity webHostActivity = ((WebViewConfigurator) this.host).host;
                if (webHostActivity != null) {
                    webHostActivity.onAddressEntered(url);
                }
                marker();
                return;
        }
    }

    /**
     * Returning true means the client handled the URL, so the WebView does not load it; false lets
     * the WebView load it.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        switch (this.mode) {
            case 0:
                BrowserActivity webHostActivity = (BrowserActivity) this.host;
                // The scheme check sees a lowercased URL, but the original-case URL is what gets
                // loaded or handed to openNonWebUrl.
                if (BrowserActivity.isWebScheme(webHostActivity, url.toLowerCase())) {
                    String hosts = AppConfig.externalHosts;
                    marker();
                    recordPair("", "");
                    // With an empty externalHosts every web URL stays in the WebView.
                    if (!hosts.equals("")) {
                        String hostList = AppConfig.externalHosts;
                        marker();
                        recordPair(",", ",");
                        boolean matched = false;
                        String urlHost = String.valueOf(Uri.parse(url).getHost()).toLowerCase();
                        // split drops trailing empty entries, but an empty entry between commas
                        // matches every host because contains("") is always true.
                        for (String entry : hostList.split(",")) {
                            if (urlHost.contains(entry.toLowerCase())) {
                                matched = true;
                                break;
                            }
                        }
                        // URLs matching none of the configured entries leave the WebView
                        if (!matched) {
                            BrowserActivity.openInBrowserOrChooser(webHostActivity.hostActivity, url);
                            return true;
                        }
                    }
                    return false;
                }
                BrowserActivity.openNonWebUrl(webHostActivity, url);
                return true;
            default:
                // Breaking out of this block loads the URL in the WebView
                external:
                {
                    Uri uri;
                    boolean startsWithFirst;
                    try {
                        marker();
                        // A URL starting with either of the first two decoded prefixes, or with
                        // ftp, or lacking a scheme, loads in the WebView, as does any exception
                        // thrown while testing these.
                        if (url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                            break external;
                        }
                        marker();
                        System.nanoTime();
                        if (url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                            break external;
                        }
                        marker();
                        recordPair("ftp", "ftp");
                        if (url.startsWith("ftp")) {
                            break external;
                        }
                        uri = Uri.parse(url);
                        if (TextUtils.isEmpty(uri.getScheme())) {
                            break external;
                        }
                        marker();
                        Looper.getMainLooper();
                        // Evaluated inside the try so that a failure here also falls back to
                        // loading in the WebView; uri is definitely assigned once this line is
                        // reached.
                        startsWithFirst = url.startsWith(StringDecoder.decode(decodeBase64Script("")));
                    } catch (Exception ignored) {
                        break external;
                    }
                    marker();
                    Runtime.getRuntime();
                    String lastPrefix = StringDecoder.decode(decodeBase64Script(""));
                    try {
                        // The chain reaches return true only when the URL matches none of the
                        // remaining prefixes; a match on any of them falls through to the intent
                        // launch below.
                        if (!startsWithFirst) {
                            marker();
                            Executors.defaultThreadFactory();
                            if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                                marker();
                                recordPair("", "");
                                if (!url.startsWith("")) {
                                    marker();
                                    Parcel.obtain();
                                    if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                                        marker();
                                        ViewConfiguration.getLongPressTimeout();
                                        if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                                            marker();
                                            Resources.getSystem();
                                            if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                                                marker();
                                                if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                                                    marker();
                                                    recordPair("", "");
                                                    if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))
                                                            && !url.startsWith(lastPrefix)) {
                                                        marker();
                                                        recordPair("", "");
                                                        if (!url.startsWith(StringDecoder.decode(decodeBase64Script("")))) {
                                                            // Unhandled scheme: neither loaded nor launched
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        url.startsWith(lastPrefix);
                        marker();
                        SystemClock.elapsedRealtime();
                        // The intent's action is decoded, and its data is the parsed URI; if
                        // startActivity throws, for instance because no activity handles the
                        // intent, the catch below loads the URL in the WebView.
                        String action = StringDecoder.decode(decodeBase64Script(""));
                        Intent intent = new Intent(action, uri);
                        ((WebViewConfigurator) this.host).context.startActivity(intent);
                        return true;
                    } catch (Exception ignored) {
                        // Falls back to loading the URL in the WebView
                    }
                }
                // Resets loadState to 0 and restarts the progress bar at 0 with an animation from
                // 0 to 95 using 400 as the third argument; onPageFinished in mode 1 hides the bar
                // again.
                WebViewConfigurator webViewConfigurator = (WebViewConfigurator) this.host;
                webViewConfigurator.loadState = 0;
                ProgressBar progressBar = webViewConfigurator.progressBar;
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
                webViewConfigurator.animateProgress(0, 95, 400);
                return false;
        }
    }

    /**
     * Mode 1 routes request-based calls into the String overload so both entry points share its
     * scheme routing; every other mode returns the superclass result.
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.mode) {
            case 0:
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
            case 1:
                return shouldOverrideUrlLoading(webView, webResourceRequest.getUrl().toString());
        }
    }

    /**
     * Mode 1 returns null so the engine fetches every resource itself; other modes return whatever
     * the superclass gives.
     */
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        switch (this.mode) {
            case 1:
                marker();
                return null;
            default:
                WebResourceResponse shouldInterceptRequest = super.shouldInterceptRequest(view, url);
                marker();
                return shouldInterceptRequest;
        }
    }

    /**
     * Both branches defer to the superclass, so errors are handled identically in every mode.
     */
    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        switch (this.mode) {
            case 1:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                marker();
                return;
            default:
                super.onReceivedError(webView, errorCode, description, failingUrl);
                marker();
                return;
        }
    }

    /**
     * Mode 1 cancels on any certificate error, aborting that load; other modes leave the decision
     * to the superclass.
     */
    @Override
    public final void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        switch (this.mode) {
            case 0:
            default:
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                marker();
                return;
            case 1:
                sslErrorHandler.cancel();
                marker();
                return;
        }
    }
}
