/*
 * Opens the device camera into a static field shared by every instance, attaches it to a
 * SurfaceHolder, and starts the preview. openDriver must run before startPreview, which does
 * nothing while no camera is open. The static instance is read by JsResultListener and cleared by
 * the tests, along with camera, so each test opens a camera of its own.
 */
package camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the camera on a preview surface and starts its preview. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;
    public final Context context;
    public boolean previewing;
    public boolean oneShotPreview;
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    public final FocusCallback focusCallback = new FocusCallback();

    public CameraManager(Context context) {
        this.context = context;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null when the device has no back-facing camera, and that case is
            // turned into an IOException.
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        // The previewing flag stops a second call from restarting a preview that is already
        // running.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }
}
