/*
 * Turns a tap on a long-press menu item into an action on the hit URL. act is shared with
 * WebLinkMenuListener, which differs only in the download action it passes. Item 0 saves: a data:
 * URL runs DownloadTask at once, and any other URL is queued on WebMenuManager's single background
 * thread. Item 1 runs TaskRunner kind 7, and item 2 hands the URL to BrowserActivity. Any other
 * index does nothing before the dialog is dismissed.
 */
package app.webmenu;

import android.app.Activity;
import android.content.DialogInterface;

import com.tencent.smtt.sdk.WebView;

import app.dialog.ActivityLink;
import app.screen.DownloadTask;
import app.startup.BrowserActivity;
import app.task.TaskRunner;

/** The long-press image menu of the X5 web view: save (b4), copy address (b8), open (b7), close (ai). */
public final class WebImageMenuListener implements DialogInterface.OnClickListener {
    public final WebImageLongClickListener listener;
    public final WebView.HitTestResult hit;

    public WebImageMenuListener(WebImageLongClickListener listener, WebView.HitTestResult hit) {
        this.listener = listener;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The hit's extra is taken as the URL, and this listener always passes download action 1.
        act(listener.activity, which, hit.getExtra(), 1);
        dialog.dismiss();
    }

    /**
     * url must be non-null for item 0, because startsWith is called on it.
     */
    static void act(Activity activity, int which, String url, int downloadAction) {
        if (which == 0) {
            // DownloadTask.run is called directly, so data: URLs are handled on the calling
            // thread. Network URLs go to the executor instead.
            if (url.startsWith("data:")) {
                new DownloadTask(activity, "", url, downloadAction).run();
            } else {
                WebMenuManager.getInstance().enqueue(new TaskRunner(new ActivityLink(activity), 8, url));
            }
        } else if (which == 1) {
            new TaskRunner(activity, 7, url).run();
        } else if (which == 2) {
            BrowserActivity.openInBrowserOrChooser(activity, url);
        }
    }
}
