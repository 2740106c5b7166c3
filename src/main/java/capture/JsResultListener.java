/*
 * A Handler bound to the main looper. Its constructor starts a fresh DecodeThread, sets state to 1
 * and starts the camera preview. CameraManager.instance must already be set, or the constructor
 * throws a NullPointerException.
 */
package capture;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;

import camera.CameraManager;
import util.CaptureHost;

/** Drives the capture screen: starts the decode thread and the camera preview. */
public final class JsResultListener extends Handler {
    public final CaptureHost host;
    public final DecodeThread decodeThread;
    public int state;

    public JsResultListener(CaptureHost host, Collection<?> formats, String charset) {
        super(Looper.getMainLooper());
        this.host = host;
        decodeThread = new DecodeThread();
        decodeThread.start();
        state = 1;
        CameraManager.instance.startPreview();
    }
}
