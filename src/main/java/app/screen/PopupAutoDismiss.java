/*
 * Sleeps on its own thread so the three-second wait does not block the UI, then posts the dismiss
 * to the main looper because the popup belongs to the UI thread.
 */
package app.screen;

import android.os.Handler;
import android.os.Looper;
import android.widget.PopupWindow;

/** Dismisses the popup on the UI thread after a short wait. */
public final class PopupAutoDismiss extends Thread {
    public final PopupWindow popup;

    public PopupAutoDismiss(PopupWindow popup) {
        this.popup = popup;
    }

    @Override
    public void run() {
        try {
            // An interrupt only ends the wait early; the popup is still dismissed.
            Thread.sleep(3000);
        } catch (InterruptedException ignored) {
        }
        new Handler(Looper.getMainLooper()).post(popup::dismiss);
    }
}
