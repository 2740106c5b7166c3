/*
 * Connects the WebView's browser callbacks to the screen state held in the shared
 * WebViewController. JavaScript alerts and confirms open a ConfirmDialog, and progress reports
 * switch the progress bar and web view. The page title goes to the activity, and full-screen video
 * is placed in the window's decor view. onShowCustomView stores the video view and its callback on
 * the controller, and onHideCustomView reads them back to tear it down, so the two calls must
 * pair. File choosing and permission requests are handed on to the activity and a TaskRunner, and
 * every cast assumes the controller's context is a BrowserActivity.
 */
package app.screen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import org.greenrobot.eventbus.EventBus;
import app.config.AppConfig;
import app.event.CodeEvent;
import app.startup.BrowserActivity;
import app.startup.InitApplication;
import app.task.TaskRunner;
import app.ui.ConfirmDialog;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import wlsd.wl.R;

// Chrome client for the browser web view: JavaScript dialogs, full-screen video, permissions and file uploads
public final class BrowserChromeClient extends WebChromeClient {
    /**
     * Shared controller whose context, progress bar, web view, loading view and custom-view fields
     * are read and written by the callbacks below.
     */
    public final WebViewController host;

    public BrowserChromeClient(WebViewController host) {
        this.host = host;
        new ArrayList<>();
        marker();
    }

    // Handle JavaScript calling confirm function
    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        // Returning true tells the WebView that this client owns the dialog, so the JsResult must
        // be settled through one of the two listeners. Confirm and cancel each get the same
        // result, with codes 3 and 2.
        ConfirmDialog dialog = new ConfirmDialog(host.context);
        final Context context = host.context;
        // The title line comes from a string resource, while the page's own text goes into
        // messageHtml.
        dialog.message = context.getString(R.string.av);
        dialog.messageHtml = message;
        dialog.confirmText = context.getString(R.string.ak);
        dialog.confirmListener = new JsResultListener(result, 3);
        dialog.cancelText = context.getString(R.string.ai);
        dialog.cancelListener = new JsResultListener(result, 2);
        dialog.show();

        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The default implementation declines new windows, so a page asking for one gets none.
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        ((BrowserActivity) host.context).systemUploadCallback = filePathCallback;
        ((BrowserActivity) host.context).showMoreMenu();
        // Returning true makes this client own the callback now stored on the activity. The
        // WebView waits until that callback is invoked, so whatever the menu leads to has to call
        // it, with null to cancel.
        return true;
    }

    //responds to the WebKit request
    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        ((Activity) host.context).runOnUiThread(new TaskRunner(BrowserChromeClient.this, 10, request));

        marker();
    }


    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Finishes the bar once it has reached 95. For example, with host.progress at 97 and a new
        // report of 45, animateProgress runs from 97 to 100 with 100 as its last argument. Reports
        // below 40 never trigger it.
        if (host.progress >= 95 && progress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }

        // At 40 and above the bar is hidden, but the web view only appears at 60. A report of 50
        // therefore leaves both hidden. Checking the visibility first means repeated reports do
        // nothing more.
        if (progress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }

        // Show the web view once the page is mostly loaded
        if (progress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        // The controller's views are updated before the default handling runs.
        super.onProgressChanged(view, progress);
        marker();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);

        marker();
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The page title is passed to onAddressEntered. A controller with no activity skips this
        // step.
        super.onReceivedTitle(view, title);
        BrowserActivity activity = host.activity;
        if (activity != null) {
            activity.onAddressEntered(title);
        }
        marker();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        marker();
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The event is posted with code 332341 and both InitApplication flags are set before any
        // other step. Subscribers and flag readers therefore see them even when the video is
        // turned down below.
        CodeEvent event = new CodeEvent(332341);
        EventBus.getDefault().post(event);
        InitApplication.enabled = true;
        InitApplication.initialized = true;

        // applyFullscreen receives false only when fullscreenDisabled is true and
        // fullscreenDefault is false. With disabled=true and default=true it still receives true.
        if (host.context instanceof BrowserActivity) {
            ((BrowserActivity) host.context).applyFullscreen(!AppConfig.fullscreenDisabled || AppConfig.fullscreenDefault);
        }

        final Context context = host.context;

        // With full screen disabled, the video is ended at once and nothing is stored on the
        // controller. This is why onHideCustomView skips its work in the same case.
        if (AppConfig.fullscreenDisabled) {
            callback.onCustomViewHidden();
        } else {
            // The web view is hidden before the duplicate check, so it stays hidden on both paths
            // below.
            host.webView.setVisibility(View.GONE);

            // If a view already exists then immediately terminate the new one
            if (host.customView != null) {
                // Only one custom view is kept. The new callback is told its view is hidden, and
                // the stored view and callback stay as they are.
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                marker();
                return;
            }

            // A view can have only one parent, and addView throws if the view already has one, so
            // it is detached first.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }

            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The view and the callback are stored together. onHideCustomView later removes this
            // view from the decor view and calls this callback.
            host.customView = view;
            // Add the video element
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(host.customView, params);
            host.customViewCallback = callback;
        }
        // This runs whether or not the video was accepted. The activity's menuPopup is anchored
        // below view R.id.dm and handed to a PopupAutoDismiss that starts at once.
        if (AppConfig.showMenuPopup) {
            final BrowserActivity activity = ((BrowserActivity) context);

            PopupWindow popup = activity.menuPopup;

            popup.showAsDropDown(activity.findViewById(R.id.dm));

            new PopupAutoDismiss(popup).start();
        }
        super.onShowCustomView(view, callback);
        marker();
    }

    // Get the video loading view
    @Override
    public View getVideoLoadingProgressView() {
        // The view is inflated once and cached on the controller, so every later call returns the
        // same view.
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.context).inflate(R.layout.ag, null);
        }
        marker();
        return host.loadingView;
    }

    // Remove video full-screen
    @Override
    public void onHideCustomView() {
        // With full screen disabled, onShowCustomView stored nothing, so nothing is removed here.
        if (!AppConfig.fullscreenDisabled) {
            if (host.customView == null) {
                marker();
                return;
            }

            // Orientation becomes landscape only when AppConfig.orientationMode equals the decoded
            // text, and portrait for any other value. That includes the case where decoding fails
            // and decodeScriptText returns its input unchanged.
            final Context context = host.context;

            // Reset to default orientation
            marker();
            VelocityTracker.obtain();
            ((Activity) context).setRequestedOrientation(AppConfig.orientationMode
                    .equals(decodeScriptText("x5zHlMSPx5hlxI1mYWxzZceYZcSNY8eWxI8=")) ?
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE :
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // Remove the full-screen view
            host.customView.setVisibility(View.GONE);
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).removeView(host.customView);
            // The field is cleared before the callback runs. A second hide without a new show then
            // returns early at the null check above.
            host.customView = null;
            // Tells the WebView that its custom view is gone, using the callback stored by
            // onShowCustomView.
            host.customViewCallback.onCustomViewHidden();
            // Show the content view.
            host.webView.setVisibility(View.VISIBLE);

            // Returns to the configured default, not to the value chosen when the video started.
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).applyFullscreen(
                        AppConfig.fullscreenDefault);
            }
        }
        marker();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
        try {
            Context context = host.context;

            ConfirmDialog dialog = new ConfirmDialog(context);

            // Same layout as the confirm dialog, but with codes 1 and 0 for the two buttons.
            dialog.message = context.getString(R.string.au);
            dialog.messageHtml = message;
            dialog.confirmText = context.getString(R.string.ak);
            dialog.confirmListener = new JsResultListener(result, 1);
            dialog.cancelText = context.getString(R.string.ai);
            dialog.cancelListener = new JsResultListener(result, 0);
            dialog.show();
        } catch (Exception e) {
            // The alert is cancelled, so the page goes on, and it is still reported as handled
            result.cancel();
        }
        // The alert counts as handled on both paths, so the WebView never shows its own.
        return true;
    }

    // Decodes Base64 text, takes the part after the separator and unescapes it
    public static String decodeScriptText(String base64) {
        // The input is Base64-decoded with the platform charset and split on a three-character
        // separator, and the second piece is kept. The escapes are then undone in order: \'
        // becomes ', a backslash-n becomes a newline, and a backslash-r is removed.
        String chunk;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            VelocityTracker.obtain();
            String decoded = new String(bytes);
            marker();
            System.nanoTime();
            // split treats the separator as a pattern. Only the text between the first and second
            // separators survives, and split drops trailing empty pieces. If the separator is
            // missing or comes last, only one piece is left, so parts[1] throws.
            String[] parts = decoded.split("\u01d8e\u010d");
            VelocityTracker.obtain();
            chunk = parts[1];
        } catch (Exception e) {
            marker();
            // Bad Base64 or fewer than two pieces end up here, and the input is returned
            // unchanged.
            return base64;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        logPair("\\'", "\\'");
        marker();
        ViewConfiguration.getPressedStateDuration();
        // Example: the chunk it\'s\nok\r becomes it's, then a newline, then ok. The
        // carriage-return escape is dropped entirely.
        String unquoted = chunk.replace("\\'", "'");
        VelocityTracker.obtain();
        marker();
        logPair("\\n", "\\n");
        marker();
        logPair("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        Executors.defaultThreadFactory();
        marker();
        logPair("\\r", "\\r");
        marker();
        logPair("", "");
        String result = withNewlines.replace("\\r", "");
        Parcel.obtain();
        marker();
        return result;
    }

    public static void logPair(String raw, String b64) {
    }

    public static String marker() {
        return "fg4s5t38xh";
    }
}
