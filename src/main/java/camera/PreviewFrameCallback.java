/*
 * The frame's byte array is sent as the obj of a message whose what is message. Once handler is
 * cleared, later frames are ignored until it is set again.
 */
package camera;

import android.hardware.Camera;
import android.os.Handler;

/** Hands one preview frame to handler as message, then forgets the handler. */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null) {
            handler.obtainMessage(message, data).sendToTarget();
            handler = null;
        }
    }
}
