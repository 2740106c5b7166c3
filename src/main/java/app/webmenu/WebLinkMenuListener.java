/*
 * The same menu for android.webkit.WebView hits. It forwards the tapped index and the hit's extra
 * to WebImageMenuListener.act with download action 0, then dismisses the dialog.
 */
package app.webmenu;

import android.content.DialogInterface;
import android.webkit.WebView;

/** The long-press image menu of the system web view, with the same items as WebImageMenuListener. */
public final class WebLinkMenuListener implements DialogInterface.OnClickListener {
    public final WebLinkLongClickListener listener;
    public final WebView.HitTestResult hit;

    public WebLinkMenuListener(WebLinkLongClickListener listener, WebView.HitTestResult hit) {
        this.listener = listener;
        this.hit = hit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        WebImageMenuListener.act(listener.activity, which, hit.getExtra(), 0);
        dialog.dismiss();
    }
}
