/*
 * Handles browser-chrome events from the X5 WebView for a WebViewConfigurator, and reads and
 * updates that owner's shared fields: context, WebView, progress bar, custom view and its
 * callback, loading view and host activity. JavaScript alerts, JavaScript confirms and geolocation
 * prompts become ConfirmDialog instances whose listeners report the user's choice back to the
 * engine. Full-screen video is shown by attaching the engine's view to the activity's decor view
 * in onShowCustomView, and onHideCustomView undoes this using the view and callback stored there.
 * File-chooser requests park their callback on the BrowserActivity and open its menu.
 */
package app.screen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import app.ui.ConfirmDialog;
import app.startup.InitApplication;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.task.TaskRunner;
import app.event.CodeEvent;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

import app.config.AppConfig;
import org.greenrobot.eventbus.EventBus;

import wlsd.wl.R;

public final class ChromeClient extends WebChromeClient {

    /**
     * Supplies the context, views and mutable state shared with the rest of the screen; several
     * methods cast its context to Activity or BrowserActivity, so it must be one.
     */
    public final WebViewConfigurator owner;

    /**
     * Base64-decodes the input, splits the text and keeps the second piece, then turns escaped
     * quotes back into plain ones; if decoding or splitting throws, including when there is no
     * second piece, the input is returned unchanged.
     */
    public static String decodeBase64(String encoded) {
        String result;

        try {
            SystemClock.uptimeMillis();
            byte[] decodedBytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptySet();
            String decodedString = new String(decodedBytes);
            empty();
            log("", "");
            String[] parts = decodedString.split("");
            Runtime.getRuntime();
            result = parts[1];
        } catch (Exception e) {
            empty();
            return encoded;
        }
        SystemClock.uptimeMillis();
        empty();
        log("\\'", "\\'");
        empty();
        Calendar.getInstance();
        result = result.replace("\\'", "'");
        Collections.emptySet();
        empty();
        Parcel.obtain();
        empty();
        result = result.replace("", "\n");
        empty();
        ViewConfiguration.getLongPressTimeout();
        empty();
        Looper.getMainLooper();
        result = result.replace("", "");
        empty();
        return result;
    }

    public static String empty() {
        return "";
    }

    public static void log(String tag, String msg) {
    }

    public ChromeClient(WebViewConfigurator owner) {
        this.owner = owner;
        new ArrayList<>();
        empty();
    }

    @Override
    public View getVideoLoadingProgressView() {

        // Inflated only on the first request and cached on the owner, so later calls return the
        // same view instance.
        if (owner.loadingView == null) {
            owner.loadingView = LayoutInflater.from(owner.context).inflate(R.layout.ag, null);
        }

        empty();

        return owner.loadingView;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {

        empty();
        Thread.yield();
        String messagePrefix = StringDecoder.decode(decodeBase64(""));
        try {
            ConfirmDialog dialog = new ConfirmDialog(owner.context);
            dialog.message = owner.context.getString(R.string.au);

            // The dialog text embeds only the host of the page currently loaded, not the full URL;
            // a null or malformed URL makes the URL constructor throw, and the catch below then
            // skips the dialog entirely.
            StringBuilder describe = new StringBuilder(messagePrefix).append(new URL(owner.webView.getUrl()).getHost());
            empty();
            Resources.getSystem();
            dialog.messageHtml = describe.append(StringDecoder.decode(decodeBase64(""))).toString();
            empty();
            log("", "");

            String positiveLabel = StringDecoder.decode(decodeBase64(""));
            // The confirm listener receives the engine callback and the origin so it can answer
            // the request; the cancel listener is given only this client.
            PromptConfirmListener confirmListener = new PromptConfirmListener(this, callback, origin);
            dialog.confirmText = positiveLabel;
            dialog.confirmListener = confirmListener;
            empty();
            log("", "");

            String negativeLabel = StringDecoder.decode(decodeBase64(""));
            PromptCancelListener cancelListener = new PromptCancelListener(0, this);
            dialog.cancelText = negativeLabel;
            dialog.cancelListener = cancelListener;

            dialog.show();
        } catch (Exception ignored) {
        }
        // The base handler runs right after the dialog is shown, without waiting for the user's
        // answer.
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        empty();
    }

    @Override
    public void onHideCustomView() {
        // With full-screen disabled, onShowCustomView never stores a custom view, so there is
        // nothing to undo here.
        if (!AppConfig.fullscreenDisabled) {
            if (owner.customView == null) {
                empty();
                return;
            }
            Context context = owner.context;
            Activity activity = (Activity) context;

            String screenOrientation = AppConfig.orientationMode;
            empty();
            log("", "");
            // Restores the activity orientation: landscape when the configured mode matches the
            // decoded constant, portrait for every other value.
            activity.setRequestedOrientation(!screenOrientation.equals(decodeBase64("")) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            owner.customView.setVisibility(View.GONE);
            ((ViewGroup) activity.getWindow().getDecorView()).removeView(owner.customView);
            // Clearing the field lets the next onShowCustomView attach a fresh view instead of
            // refusing it as a second one.
            owner.customView = null;
            // Notifies the engine through the callback saved in onShowCustomView.
            owner.customViewCallback.onCustomViewHidden();
            owner.webView.setVisibility(View.VISIBLE);
            if (context instanceof BrowserActivity) {
                ((BrowserActivity) context).applyFullscreen(AppConfig.fullscreenDefault);
            }
        }
        empty();
    }


    @Override
    public boolean onJsAlert(WebView webView, String title, String message, final JsResult jsResult) {
        Context context = owner.context;
        try {
            ConfirmDialog dialog = new ConfirmDialog(context);
            dialog.message = context.getString(R.string.au);
            dialog.messageHtml = message;
            dialog.confirmText = context.getString(R.string.ak);
            // Confirm and cancel share one JsResult and are told apart only by the listener mode,
            // 1 or 0.
            dialog.confirmListener = new JsResultListener(jsResult, 1);
            dialog.cancelText = context.getString(R.string.ai);
            dialog.cancelListener = new JsResultListener(jsResult, 0);
            dialog.show();
        } catch (Exception ignored) {
            // If the dialog cannot be built or shown, the result is cancelled so the script
            // waiting on alert() is released.
            jsResult.cancel();
        }
        // Returning true tells the engine the app handles the dialog and no default one is shown,
        // so a listener must complete the JsResult.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView webView, String title, String message, final JsResult jsResult) {
        Context context = owner.context;
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.message = context.getString(R.string.av);
        dialog.messageHtml = message;
        dialog.confirmText = context.getString(R.string.ak);
        // Uses modes 3 and 2 of the same listener class for confirm and cancel.
        dialog.confirmListener = new JsResultListener(jsResult, 3);
        dialog.cancelText = context.getString(R.string.ai);
        dialog.cancelListener = new JsResultListener(jsResult, 2);
        dialog.show();
        return true;
    }

    @Override
    public void onPermissionRequest(final PermissionRequest permissionRequest) {
        Activity activity = (Activity) owner.context;
        // The request is handed to TaskRunner task 11 on the UI thread; the cast fails if the
        // owner's context is not an Activity.
        activity.runOnUiThread(new TaskRunner(this, 11, permissionRequest));
        empty();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        int oldProgress = owner.loadState;
        // loadState is only read here. Example: with a stored loadState of 96 and new progress of
        // 45, the bar is animated from 96 to 100 over 100 ms.
        if (oldProgress >= 95 && newProgress >= 40) {
            owner.animateProgress(oldProgress, 100, 100);
        }
        // From 40 percent the progress bar is hidden, and from 60 the WebView is shown, each only
        // when its visibility would actually change.
        if (newProgress >= 40 && owner.progressBar.getVisibility() == View.VISIBLE) {
            owner.progressBar.setVisibility(View.GONE);
        }
        if (newProgress >= 60 && owner.webView.getVisibility() != View.VISIBLE) {
            owner.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
        empty();
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        super.onReceivedIcon(view, icon);
        empty();
    }

    @Override
    public void onReceivedTitle(WebView view, final String title) {
        super.onReceivedTitle(view, title);
        BrowserActivity browserActivity = owner.host;
        if (browserActivity != null) {
            // The page title goes to the host's address handler; nothing happens when no host is
            // set.
            browserActivity.onAddressEntered(title);
        }
        empty();
    }

    @Override
    public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
        super.onReceivedTouchIconUrl(view, url, precomposed);
        empty();
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Before any branch, posts a CodeEvent with code 332341 to EventBus subscribers and sets
        // both InitApplication flags.
        CodeEvent ev = new CodeEvent(332341);
        EventBus.getDefault().post(ev);

        InitApplication.enabled = true;
        InitApplication.initialized = true;

        Context context = owner.context;
        if (context instanceof BrowserActivity) {
            ((BrowserActivity) context).applyFullscreen(!AppConfig.fullscreenDisabled || AppConfig.fullscreenDefault);
        }

        // With full-screen disabled, the engine is told at once that the view was hidden, so it
        // never appears.
        if (AppConfig.fullscreenDisabled) {
            callback.onCustomViewHidden();
        } else {
            owner.webView.setVisibility(View.GONE);
            // A second request while a view is already shown is refused, and the early return also
            // skips the menu popup below.
            if (owner.customView != null) {
                callback.onCustomViewHidden();
                super.onShowCustomView(view, callback);
                empty();
                return;
            }
            // A view can have only one parent, so it is detached first; adding it to the decor
            // view would otherwise throw.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            owner.customView = view;
            ((ViewGroup) ((Activity) context).getWindow().getDecorView()).addView(owner.customView, params);
            // Saved for onHideCustomView, which calls it when leaving full screen.
            owner.customViewCallback = callback;
        }

        // Shows the activity's menu popup below view R.id.dm and starts PopupAutoDismiss for it;
        // the context must be a BrowserActivity here.
        if (AppConfig.showMenuPopup) {
            BrowserActivity activity = (BrowserActivity) context;
            PopupWindow menuPopup = activity.menuPopup;
            menuPopup.showAsDropDown(activity.findViewById(R.id.dm));
            new PopupAutoDismiss(menuPopup).start();
        }

        super.onShowCustomView(view, callback);
        empty();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
        BrowserActivity activity = (BrowserActivity) owner.context;
        // Because true is returned below, the engine expects the chosen URIs through this stored
        // callback once the user acts on the menu.
        activity.uploadCallback = valueCallback;

        activity.showMoreMenu();

        return true;
    }


    @Override
    public void openFileChooser(ValueCallback<Uri> valueCallback, String s, String s1) {
        BrowserActivity activity = (BrowserActivity) owner.context;
        // Older single-Uri callback form, kept in a different activity field from the Uri[]
        // callback of onShowFileChooser.
        activity.filePathCallback = valueCallback;

        activity.showMoreMenu();
        empty();
    }
}
