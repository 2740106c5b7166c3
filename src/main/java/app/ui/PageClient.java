/*
 * Drives the system web view's progress bar, visibility and title through its WebViewController
 * host. A page start resets progress and animates it toward 95. A finish hides the bar, shows the
 * web view and puts the page title in place. Only a main-frame error raises the error view,
 * through AppUtils.oops.
 */
package app.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.screen.WebViewController;
import app.webmenu.AppUtils;

/** Page client of the system web view: progress on start, title on finish, the error view on a failed page. */
public final class PageClient extends WebViewClient {
    public final int mode;
    public final WebViewController host;

    public PageClient(int mode, WebViewController host) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        host.progress = 0;
        host.progressBar.setProgress(0);
        host.progressBar.setVisibility(View.VISIBLE);
        // Stops short of 100, because the finished callback hides the bar rather than completing
        // it.
        host.animateProgress(0, 95, 400);
        host.activity.onAddressEntered(url);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        host.progressBar.setVisibility(View.GONE);
        host.webView.setVisibility(View.VISIBLE);
        // The page title replaces the URL that onPageStarted showed.
        host.activity.onAddressEntered(view.getTitle());
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Failed subresources such as images or scripts are ignored, so one broken asset does not
        // replace the whole page with the error view.
        if (request.isForMainFrame()) {
            AppUtils.oops(host.activity, String.valueOf(error.getDescription()));
        }
    }
}
