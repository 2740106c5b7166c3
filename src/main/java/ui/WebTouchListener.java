/*
 * Before the web view handles a touch, this requests focus for it if it does not already have
 * focus. It returns false, so the event is not consumed and the view's own touch handling still
 * runs.
 */
package ui;

import android.view.MotionEvent;
import android.view.View;

/** Gives the web view focus when it is touched, and leaves the touch to it (kind 2 system, 3 X5). */
public final class WebTouchListener implements View.OnTouchListener {
    public final int kind;
    public final View view;

    public WebTouchListener(int kind, View view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
