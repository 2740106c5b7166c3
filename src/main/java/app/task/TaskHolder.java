/*
 * Hides the error view and reloads whichever web view the kernel setting selects, except for the
 * one skipped click.
 */
package app.task;

import android.view.View;

import app.config.AppConfig;
import app.startup.BrowserActivity;

/**
 * The error view's reload. AppUtils.oops clicks it at once; that automatic click is skipped when
 * the same error came back from the last reload, so a page that keeps failing does not loop.
 */
public final class TaskHolder implements View.OnClickListener {
    /**
     * Static, so the last reloaded text is shared by every holder.
     */
    public static String lastReloaded;
    public final BrowserActivity activity;
    public final String text;
    public final int kind;
    public int clicks;

    public TaskHolder(BrowserActivity activity, String text, int kind) {
        this.activity = activity;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // For example, a failure with text "E" sets lastReloaded to "E" when its holder is
        // clicked; if the reload fails with "E" again, the new holder's first click matches and
        // returns, leaving the error view shown, while any later click on it still reloads.
        if (clicks++ == 0 && text != null && text.equals(lastReloaded)) {
            return;
        }
        lastReloaded = text;
        // The error view is hidden before the reload so that the page's own outcome shows.
        activity.errorView.setVisibility(View.GONE);
        if (AppConfig.webKernel == 2) {
            activity.webViewWidget.reload();
        } else {
            activity.x5WebView.reload();
        }
    }
}
