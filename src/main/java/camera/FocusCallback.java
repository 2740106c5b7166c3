/*
 * The autofocus result is boxed into the message's obj, with message as its what. While handler is
 * null, callbacks are dropped, so handler must be set again before each autofocus whose result is
 * wanted.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Tells handler, by message, that autofocus finished; then forgets the handler. */
public final class FocusCallback implements Camera.AutoFocusCallback {
    public Handler handler;
    public int message;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.obtainMessage(message, success).sendToTarget();
            handler = null;
        }
    }
}
