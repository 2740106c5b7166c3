/*
 * Sets up the browser screen: it binds the views, builds the menu popup and the reload handler,
 * then wires either the system web view widget or the X5 view according to AppConfig.webKernel,
 * and finally the splash's skip controls. It also acts as host for the web clients. File picking
 * runs through showMoreMenu and onActivityResult using the stored upload callbacks. Downloads run
 * through tryHandle, which posts its result back through mainHandler. URLs are opened through the
 * static helpers. The kernel value must stay the same after onCreate, because loadHomeUrl and
 * TaskHolder test it again to pick a view.
 */
package app.startup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.compat.PermissionCompat;
import app.config.AppConfig;
import app.screen.WebViewConfigurator;
import app.screen.WebViewController;
import app.task.TaskHolder;
import app.task.TaskRunner;
import app.ui.BrowserWebViewClient;
import app.ui.DownloadStarter;
import app.ui.FileChooserClient;
import app.ui.VisibilityClickListener;
import app.webmenu.AppUtils;
import app.webmenu.WebImageLongClickListener;
import app.webmenu.WebLinkLongClickListener;
import app.webview.TouchWebView;
import app.webview.WebViewWidget;
import wlsd.wl.R;

/** The launcher: a splash, then the home page in the web view that AppConfig.webKernel picks. */
public class BrowserActivity extends Activity {
    /**
     * Request code that onActivityResult checks to know the result came from the chooser started
     * in showMoreMenu.
     */
    static final int CHOOSE_FILE = 1;
    static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

    public View splashLayout;
    public TouchWebView x5WebView;
    public WebViewWidget webViewWidget;
    public ProgressBar progressBar;
    public View errorView;
    public View reloadButton;
    public View menuButton;
    public View exitButton;
    public View backButton;
    public View forwardButton;
    public PopupWindow menuPopup;
    public Activity hostActivity;
    public Handler mainHandler;
    public Handler timeoutHandler;
    /**
     * The app's own downloads folder on external storage; getExternalFilesDir gives null when that
     * storage is not available.
     */
    public File current;
    /**
     * Pending upload callbacks from the web clients; onActivityResult answers every one that is
     * set and then clears all three.
     */
    public com.tencent.smtt.sdk.ValueCallback<Uri[]> uploadCallback;
    public com.tencent.smtt.sdk.ValueCallback<Uri> filePathCallback;
    public android.webkit.ValueCallback<Uri[]> systemUploadCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        splashLayout = findViewById(R.id.splash);
        x5WebView = findViewById(R.id.x5_web_view);
        webViewWidget = findViewById(R.id.web_view_widget);
        progressBar = findViewById(R.id.progress);
        errorView = findViewById(R.id.error_view);
        reloadButton = findViewById(R.id.reload);
        menuButton = findViewById(R.id.menu);
        exitButton = findViewById(R.id.exit);
        backButton = findViewById(R.id.back);
        forwardButton = findViewById(R.id.forward);
        // Stores the screen width in pixels for AppUtils before any web view or long-press
        // listener is built.
        AppUtils.screenWidth = getResources().getDisplayMetrics().widthPixels;
        current = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        mainHandler = new Handler(Looper.getMainLooper());
        // Any message sent to this handler, whatever its what, hides the progress bar on the main
        // thread.
        timeoutHandler = new Handler(Looper.getMainLooper(), message -> {
            progressBar.setVisibility(View.GONE);
            return true;
        });
        hostActivity = this;
        // The popup's last argument makes it focusable, so it takes key events such as back while
        // shown.
        View menu = LayoutInflater.from(this).inflate(R.layout.menu_popup, null);
        menuPopup = new PopupWindow(menu, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        menu.findViewById(R.id.popup_reload).setOnClickListener(v -> {
            menuPopup.dismiss();
            // Goes through performClick, so the popup's reload runs the same TaskHolder logic as
            // the reload button.
            reloadButton.performClick();
        });
        menu.findViewById(R.id.popup_exit).setOnClickListener(v -> finish());
        // A null text means TaskHolder never skips this button's first click, so it always
        // reloads.
        reloadButton.setOnClickListener(new TaskHolder(this, null, 0));

        // Kernel 2 shows the system web view and hides the X5 one; any other value keeps the X5
        // view, where only kernel 0 gets the custom page and chrome clients, and kernel 1 gets the
        // image long-press menu instead.
        if (AppConfig.webKernel == 2) {
            x5WebView.setVisibility(View.GONE);
            webViewWidget.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(v -> webViewWidget.goBack());
            forwardButton.setOnClickListener(v -> webViewWidget.goForward());
            // Constructed for its effect only; the returned object is not kept here.
            new WebViewController(this, webViewWidget, progressBar, this);
            webViewWidget.setDownloadListener(new DownloadStarter(this));
            webViewWidget.setOnLongClickListener(new WebLinkLongClickListener(this, webViewWidget));
        } else {
            backButton.setOnClickListener(v -> x5WebView.goBack());
            forwardButton.setOnClickListener(v -> x5WebView.goForward());
            new WebViewConfigurator(this, x5WebView, progressBar, this);
            if (AppConfig.webKernel == 0) {
                x5WebView.setWebViewClient(new BrowserWebViewClient(0, this));
                x5WebView.setWebChromeClient(new FileChooserClient(this));
            } else {
                x5WebView.setOnLongClickListener(new WebImageLongClickListener(this, x5WebView));
            }
        }
        // The skip button and a tap on the splash use one listener class, told apart by the
        // boolean.
        findViewById(R.id.skip).setOnClickListener(new VisibilityClickListener(this, true, 0));
        splashLayout.setOnClickListener(new VisibilityClickListener(this, false, 0));
    }

    /**
     * Repeats onCreate's kernel test, so the home page loads into whichever view was made visible.
     */
    public void loadHomeUrl() {
        if (AppConfig.webKernel == 2) {
            webViewWidget.loadUrl(AppConfig.homeUrl);
        } else {
            x5WebView.loadUrl(AppConfig.homeUrl);
        }
    }

    /**
     * Only sets the activity title; PageClient passes the URL when a page starts and the page
     * title when it finishes.
     */
    public void onAddressEntered(String text) {
        setTitle(text);
    }

    public void applyFullscreen(boolean on) {
        if (on) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Opens the system file picker for the page's upload callback that was just stored. */
    public void showMoreMenu() {
        // Multiple selection is offered only when no single-file callback is waiting, because that
        // callback can take just one Uri.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, filePathCallback == null);
        startActivityForResult(Intent.createChooser(intent, null), CHOOSE_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CHOOSE_FILE) {
            return;
        }
        // Stays null for a cancelled pick, a missing intent or no Uri, and the callbacks are still
        // called with it so the page's file input is answered.
        Uri[] picked = null;
        if (resultCode == RESULT_OK && data != null) {
            // Several picks arrive as ClipData, while a single pick may come only through getData,
            // so both are checked.
            ClipData clip = data.getClipData();
            if (clip != null) {
                picked = new Uri[clip.getItemCount()];
                for (int i = 0; i < picked.length; i++) {
                    picked[i] = clip.getItemAt(i).getUri();
                }
            } else if (data.getData() != null) {
                picked = new Uri[] {data.getData()};
            }
        }
        if (filePathCallback != null) {
            // The single-Uri callback gets only the first pick; for example, three picked files
            // give it picked[0].
            filePathCallback.onReceiveValue(picked == null ? null : picked[0]);
        }
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(picked);
        }
        if (systemUploadCallback != null) {
            systemUploadCallback.onReceiveValue(picked);
        }
        // Cleared after every chooser result, so each callback is answered once and a later result
        // cannot reach an old one.
        filePathCallback = null;
        uploadCallback = null;
        systemUploadCallback = null;
    }

    /** Whether storage may be written; asks for it when not. */
    public boolean requestStoragePermission() {
        // A false return means the request has only been shown, and the grant arrives later
        // through the permission result, so the caller must try again after it.
        if (PermissionCompat.checkSelfPermission(this, STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        PermissionCompat.requestPermissions(this, new String[] {STORAGE});
        return false;
    }

    /**
     * Copies the text to the clipboard, using the text itself as the clip's label.
     */
    public void handleText(String text) {
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Downloads url into folder and shows the finished dialog; false when the download fails. */
    public boolean tryHandle(File folder, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The file name is guessed from the URL, the Content-Disposition header and the
            // content type; reading a header already connects, so an unreachable host throws here
            // and the method returns false.
            File file = new File(folder, URLUtil.guessFileName(url, connection.getHeaderField("Content-Disposition"),
                    connection.getContentType()));
            // The mkdirs result is not checked; if the folder cannot be made, opening the output
            // stream throws and the method returns false.
            folder.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                in.transferTo(out);
            }
            // The finished dialog is built on the main thread by posting a TaskRunner of kind 12
            // to mainHandler, because this method does network and file work and so runs off the
            // main thread.
            mainHandler.post(new TaskRunner(file, 12, this));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void updateNavButtons() {
        backButton.setEnabled(x5WebView.canGoBack());
        forwardButton.setEnabled(x5WebView.canGoForward());
    }

    public static boolean isWebScheme(Activity activity, String url) {
        return url.startsWith("http://") || url.startsWith("https://");
    }

    public static void openInBrowserOrChooser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // When no default handler resolves, a chooser is started instead, letting the system show
        // its own picker.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = Intent.createChooser(intent, null);
        }
        activity.startActivity(intent);
    }

    public static void openNonWebUrl(Activity activity, String url) {
        // A scheme that no app handles is swallowed: nothing opens and nothing is shown.
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
    }
}
