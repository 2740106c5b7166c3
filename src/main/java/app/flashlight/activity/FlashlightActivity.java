package app.flashlight.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.task.FollowUpTask;

import base.ActivityHelper;
import base.BaseActivity;

import util.CaptureHost;
import app.webmenu.WebMenuManager;

import camera.CameraManager;
import camera.FlashController;
import camera.FocusCallback;
import camera.PreviewFrameCallback;

import capture.DecodeThread;
import capture.JsResultListener;

import listener.ViewClickListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.startup.StringDecoder;
import app.browser.startup.flashlight.view.FinderView;

import wlsd.wl.R;

/**
 * Hosts the camera preview and the flash switch. The camera is opened in onResume or in
 * surfaceCreated, whichever finds the surface ready, and onPause releases it.
 */
public class FlashlightActivity extends BaseActivity implements SurfaceHolder.Callback, CaptureHost {

    public static String marker() { return "w6w9a6wwspmd53l5tayywixdnuskt77pqw1"; }

    // Base64-decodes the input, takes the part after the separator and unescapes it;
    // returns the input unchanged if that fails.
    public static String decodeSegment(String s) {
        try {
            Looper.getMainLooper();
            byte[] decoded = Base64.decode(s, Base64.DEFAULT);
            VelocityTracker.obtain();
            String text = new String(decoded);
            marker();
            checkPair("cúč", "cúč");
            String[] parts = text.split("cúč");
            SystemClock.uptimeMillis();
            s = parts[1];
        } catch (Exception ignored) {
            marker();
            return s;
        }
        Collections.emptySet();
        marker();
        VelocityTracker.obtain();
        marker();
        String deQuoted = s.replace("\\'", "'");
        Executors.defaultThreadFactory();
        marker();
        checkPair("\\n", "\\n");
        marker();
        checkPair("\n", "\n");
        String deEscaped = deQuoted.replace("\\n", "\n");
        Calendar.getInstance();
        marker();
        Resources.getSystem();
        marker();
        checkPair("", "");
        s = deEscaped.replace("\\r", "");
        marker();
        return s;
    }

    public static void checkPair(String a, String b) {
        // no-op
    }
    public final ActivityHelper lifecycleHelper;
    public FinderView previewView;
    public JsResultListener cameraHandler;
    public RelativeLayout flashOnButton;
    public RelativeLayout flashOffButton;
    public TextView statusText;
    public boolean surfaceReady;
    public boolean resumed;
    public ProgressDialog progressDialog;
    public boolean flashOn = false;
    public String imagePath;

    public FlashlightActivity() {
        this.lifecycleHelper = new ActivityHelper(this);
        marker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ab);
        Application application = getApplication();
        // CameraManager.instance is a static shared across activities. Later code dereferences it
        // without a null check, so it must be created here before onResume or surfaceCreated run.
        if (CameraManager.instance == null) {
            CameraManager.instance = new CameraManager(application);
        }
        previewView = findViewById(R.id.e_);
        flashOnButton = findViewById(R.id.dt);
        flashOffButton = findViewById(R.id.du);
        statusText = findViewById(R.id.e7);
        flashOnButton.setOnClickListener(new ViewClickListener(this, 0));
        flashOffButton.setOnClickListener(new ViewClickListener(this, 1));
        statusText.setOnClickListener(new ViewClickListener(this, 2));
        // surfaceCreated sets this to true, and onResume branches on it.
        surfaceReady = false;
        marker();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        marker();
    }

    @Override
    public final void onResume() {
        super.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.dx)).getHolder();
        // Breaking out of this label skips handler creation when openDriver fails, so
        // cameraHandler stays null and no error is shown.
        openCamera:
        if (surfaceReady) {
            try {
                CameraManager.instance.openDriver(surfaceHolder);
            } catch (IOException | RuntimeException ignored) {
                break openCamera;
            }
            if (cameraHandler == null) {
                cameraHandler = new JsResultListener(this, null, null);
            }
        } else {
            // Until the surface exists, surfaceCreated is left to open the camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        marker();
        checkPair("x5ZixIFjw7rEjXhhdkhsc1NMWWNPNXhJTmhkV1JwYjJIRHVjU0R4NWhreElzPWPDusSNZGPEgw==", "x5ZixIFjw7rEjXhhdkhsc1NMWWNPNXhJTmhkV1JwYjJIRHVjU0R4NWhreElzPWPDusSNZGPEgw==");
        // The decoded name is cast to AudioManager, so it must name that service or this call
        // fails inside onResume.
        AudioManager audioManager = (AudioManager) getSystemService(StringDecoder.decode(decodeSegment("x5ZixIFjw7rEjXhhdkhsc1NMWWNPNXhJTmhkV1JwYjJIRHVjU0R4NWhreElzPWPDusSNZGPEgw==")));
        audioManager.getRingerMode();
        resumed = true;
        marker();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // flashOn is flipped first so that toggleFlash applies the "off" branch. This has to come
        // before the camera is released below, because toggleFlash reopens a null camera.
        if (flashOn) {
            flashOn = !flashOn;
            toggleFlash();
        }
        JsResultListener handler = this.cameraHandler;
        if (handler != null) {
            // The state is set before preview stops and the decode thread is shut down.
            handler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (manager.previewing) {
                    if (!manager.oneShotPreview) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    PreviewFrameCallback previewCallback = manager.previewCallback;
                    // The preview and focus callbacks drop their handler and message, because the
                    // handler is discarded further down.
                    previewCallback.handler = null;
                    previewCallback.message = 0;
                    FocusCallback focusCallback = manager.focusCallback;
                    focusCallback.handler = null;
                    focusCallback.message = 0;
                    manager.previewing = false;
                }
            } else {
                manager.getClass();
            }
            DecodeThread decodeThread = handler.decodeThread;
            decodeThread.getClass();
            try {
                // The decode thread's latch is awaited before its handler is messaged. Interrupts
                // here and at join are swallowed, so onPause may block until the thread ends.
                decodeThread.latch.await();
            } catch (InterruptedException ignored) {
            }
            Message.obtain(decodeThread.handler, R.id.dp).sendToTarget();
            try {
                decodeThread.join();
            } catch (InterruptedException ignored) {
            }
            // Pending d6 and d5 messages are removed only after the decode thread has exited.
            handler.removeMessages(R.id.d6);
            handler.removeMessages(R.id.d5);
            this.cameraHandler = null;
        }
        CameraManager.instance.getClass();
        if (CameraManager.camera != null) {
            Object hardwareService = FlashController.hardwareService;
            // The reflective setFlashMethod runs with false only when FlashController has a
            // hardwareService, and always before the camera is released.
            if (hardwareService != null) {
                Object[] args = {Boolean.FALSE};
                Method method = FlashController.setFlashMethod;
                Resources.getSystem();
                FlashController.invoke(method, hardwareService, args);
            }
            CameraManager.camera.release();
            // Clearing the static makes toggleFlash and openDriver start from a fresh camera.
            CameraManager.camera = null;
        }
        marker();
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        marker();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps repeated callbacks from reopening the camera. surfaceReady is set before
        // openDriver, so even after a failure onResume will not register the callback again.
        if (!surfaceReady) {
            surfaceReady = true;
            try {
                CameraManager.instance.openDriver(holder);
            } catch (IOException | RuntimeException ignored) {
                marker();
                return;
            }
            if (cameraHandler == null) {
                cameraHandler = new JsResultListener(this, null, null);
            }
        }
        marker();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // While this is false, the next onResume registers the callback instead of opening the
        // camera directly.
        surfaceReady = false;
        marker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 100 is handled; every other result goes straight to
        // the superclass.
        if (resultCode != RESULT_OK || requestCode != 100) {
            super.onActivityResult(requestCode, resultCode, data);
            marker();
            return;
        }
        Uri originalUri = data.getData();
        String filePath = null;
        try {
            // getDocumentId throws for non-document URIs. The catch then leaves filePath null, and
            // processing still continues with a null imagePath.
            String docId = DocumentsContract.getDocumentId(originalUri);
            marker();
            checkPair(":", ":");
            String[] split = docId.split(":");
            if (split != null) {
                // An id without ":" is used whole; "image:42" yields "42".
                String path = split.length > 1 ? split[1] : split[0];
                String[] projection = {StringDecoder.decode(decodeSegment("x5RjxI9jw7rEjXg1eGp4SVZodzduRWcxOWtZWFJoWWNPNXhJUHVuNGpIbXNTRmPDusSN7p+IZMSR"))};
                marker();
                ViewConfiguration.getLongPressTimeout();
                marker();
                checkPair("7p+Iw7nEkWPDusSNWTJQRWgySER1Y1NEWDJsa1BUOWh3N25FZzJObXhJYz1jw7rEjWHHlMST", "7p+Iw7nEkWPDusSNWTJQRWgySER1Y1NEWDJsa1BUOWh3N25FZzJObXhJYz1jw7rEjWHHlMST");
                String selection = StringDecoder.decode(decodeSegment("7p+Iw7nEkWPDusSNWTJQRWgySER1Y1NEWDJsa1BUOWh3N25FZzJObXhJYz1jw7rEjWHHlMST"));
                String[] selectionArgs = {path};
                // A null cursor throws here, and the catch leaves filePath null.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
                int columnIndex = cursor.getColumnIndex(projection[0]);
                // Only the first row is read; an empty result leaves filePath null.
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        } catch (Exception ignored) {
        }
        this.imagePath = filePath;
        // One dialog is reused across results. It cannot be cancelled, and the TaskRunner job is
        // queued after it is shown.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this);
        }
        marker();
        checkPair("w7ljxJNjw7rEjXc3bkhtTVNKWWNPNXhJUG1yYVBsbktqbWlhdm1qNDh1TGk1aHc3bkVnMlpteElrPWPDusSNx5THmMSV", "w7ljxJNjw7rEjXc3bkhtTVNKWWNPNXhJUG1yYVBsbktqbWlhdm1qNDh1TGk1aHc3bkVnMlpteElrPWPDusSNx5THmMSV");
        this.progressDialog.setMessage(StringDecoder.decode(decodeSegment("w7ljxJNjw7rEjXc3bkhtTVNKWWNPNXhJUG1yYVBsbktqbWlhdm1qNDh1TGk1aHc3bkVnMlpteElrPWPDusSNx5THmMSV")));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        WebMenuManager.getInstance().enqueue(new FollowUpTask(12, this));
        super.onActivityResult(requestCode, resultCode, data);
        marker();
    }
    /**
     * Callers set flashOn to the desired state before calling. Camera.open() throws
     * RuntimeException when the camera is busy, and nothing catches it here.
     */
    public final void toggleFlash() {
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        Camera.Parameters parameters;
        Camera camera = CameraManager.camera;
        if (this.flashOn) {
            // Only flashOffButton's background changes, in both branches.
            this.flashOffButton.setBackground(getResources().getDrawable(R.drawable.ay));
            parameters = camera.getParameters();
            marker();
            Runtime.getRuntime();
            parameters.setFlashMode(StringDecoder.decode(decodeSegment("x5xixI1jw7rEjXc3cGt4SU5odzduRWczUnZjbU5vWWNPNXhJUEhsTU84eElNPWPDusSNZMecxI8=")));
        } else {
            this.flashOffButton.setBackground(getResources().getDrawable(R.drawable.b3));
            parameters = camera.getParameters();
            marker();
            checkPair("off", "off");
            parameters.setFlashMode("off");
        }
        // The flash mode takes effect only once the parameters are written back.
        camera.setParameters(parameters);
        marker();
    }


}
