/*
 * Robolectric tests of the flashlight screen. Before each test a back-facing camera 0 is
 * registered, the activity is created and started, and a fake media content provider is installed.
 * The provider records its first selection argument in arg and returns path as its only row. The
 * tests drive the surface callbacks, the flash buttons and the image-pick flow, whose decoding
 * finishes on WebMenuManager's background thread. reset clears the static camera state so that
 * every test opens a new camera.
 */
package app.flashlight.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.browser.startup.flashlight.view.FinderView;
import app.task.FollowUpTask;
import app.webmenu.WebMenuManager;
import camera.CameraManager;
import capture.DecodeThread;
import wlsd.wl.R;

/**
 * NATIVE graphics gives real Bitmap pixels and PNG compression, which png needs to write a QR
 * image that can be decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlashlightActivityTest {
    /**
     * These are static because the anonymous provider writes them, and reset nulls both between
     * tests.
     */
    static String path, arg;
    ActivityController<FlashlightActivity> c;
    FlashlightActivity a;

    @Before
    public void start() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        c = Robolectric.buildActivity(FlashlightActivity.class).create().start();
        a = c.get();
        // The provider answers the activity's lookups on the media authority. It returns one row
        // holding path, or an empty cursor when path is null, which is how a failed lookup is
        // made.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
                arg = args[0];
                MatrixCursor m = new MatrixCursor(p);
                if (path != null) m.addRow(new Object[] {path});
                return m;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    @After
    public void reset() {
        // CameraManager keeps its camera and instance in statics that outlive the activity.
        // Without clearing them, the next test would reuse a camera that has been released.
        CameraManager.instance = null;
        CameraManager.camera = null;
        ShadowCamera.clearCameraInfo();
        path = arg = null;
    }

    // onResume ends in a NullPointerException: the audio service's name is still hidden.
    void resume() {
        try {
            c.resume();
            // fail throws AssertionError, not NullPointerException, so a resume that completes
            // still fails the test.
            fail();
        } catch (NullPointerException expected) {
        }
    }

    /**
     * Reads the text of a button layout's first child, which must be a TextView.
     */
    static String word(ViewGroup v) {
        return ((TextView) v.getChildAt(0)).getText().toString();
    }

    @Test
    public void previewOpensOnSurfaceAndIsReleasedOnPause() {
        assertTrue(a.findViewById(R.id.e_) instanceof FinderView);
        assertEquals("On", word(a.flashOnButton));
        assertEquals("Off", word(a.flashOffButton));
        assertEquals("Scan an image", a.statusText.getText().toString());
        resume();
        c.visible();
        // Each flash button's bottom edge must lie within the decor view's height, so both buttons
        // are fully on screen.
        for (View b : new View[] {a.flashOnButton, a.flashOffButton}) {
            int[] at = new int[2];
            b.getLocationInWindow(at);
            assertTrue(at[1] + b.getHeight() <= a.getWindow().getDecorView().getHeight());
        }
        FakeSurfaceHolder holder = shadowOf((SurfaceView) a.findViewById(R.id.dx)).getFakeSurfaceHolder();
        assertTrue(holder.getCallbacks().contains(a));
        // Create, start, resume and visible do not open the camera; surfaceCreated is what opens
        // it.
        assertNull(CameraManager.camera);
        // Calls every registered callback, as the surface system would, so the activity opens the
        // camera on this holder and starts previewing.
        for (SurfaceHolder.Callback cb : holder.getCallbacks()) cb.surfaceCreated(holder);
        Camera camera = CameraManager.camera;
        assertSame(holder, shadowOf(camera).getPreviewDisplay());
        assertTrue(shadowOf(camera).isPreviewing());
        DecodeThread thread = a.cameraHandler.decodeThread;
        assertTrue(thread.isAlive());

        // By the time pause returns, the decode thread must have ended, the preview must be
        // stopped, the camera released and the handler dropped.
        c.pause();
        assertFalse(thread.isAlive());
        assertFalse(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(a.cameraHandler);

        // The second resume reopens the camera on the same holder without another surfaceCreated
        // call, so the activity keeps the surface it was given.
        resume();
        assertSame(holder, shadowOf(CameraManager.camera).getPreviewDisplay());
        assertTrue(a.cameraHandler.decodeThread.isAlive());
        c.pause();
    }

    /**
     * Gives the resource id the flash-off button's background was created from, which tells the on
     * look (ay) from the off look (b3).
     */
    int background() {
        return shadowOf(a.flashOffButton.getBackground()).getCreatedFromResId();
    }

    static String mode(Camera camera) {
        return camera.getParameters().getFlashMode();
    }

    // The on mode is a still-hidden string holding "=", which Camera.Parameters refuses (it logs
    // and keeps the old mode): "on" leaves the camera's mode as it was, "auto" on a fresh camera.
    @Test
    public void flashButtonsSwitchFlashAndPauseTurnsItOff() {
        // Clicking On before any surface exists still leaves a camera open, so toggleFlash opens
        // one when needed.
        a.flashOnButton.performClick();
        Camera camera = CameraManager.camera;
        assertTrue(a.flashOn);
        assertEquals("auto", mode(camera));
        assertEquals(R.drawable.ay, background());
        // Pausing clears flashOn, sets the camera's mode to off, restores the off background, and
        // only then releases the camera.
        c.pause();
        assertFalse(a.flashOn);
        assertEquals("off", mode(camera));
        assertEquals(R.drawable.b3, background());
        assertTrue(shadowOf(camera).isReleased());

        // After the release, clicking On opens a new camera rather than using the released one.
        a.flashOnButton.performClick();
        assertNotSame(camera, CameraManager.camera);
        assertEquals(R.drawable.ay, background());
        a.flashOffButton.performClick();
        assertFalse(a.flashOn);
        assertEquals("off", mode(CameraManager.camera));
        assertEquals(R.drawable.b3, background());
    }

    /**
     * Builds a content uri for the media documents provider with the given document id.
     */
    static Uri doc(String id) {
        return DocumentsContract.buildDocumentUri("com.android.providers.media.documents", id);
    }

    // Picks through the status text, returns the uri as the system picker would, waits for FollowUpTask.
    String pick(Uri uri) throws Exception {
        // The status text starts the pick, which must use request code 100 and
        // ACTION_OPEN_DOCUMENT.
        a.statusText.performClick();
        IntentForResult sent = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, sent.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, sent.intent.getAction());
        // Cleared so that a toast left by an earlier pick cannot pass for this one's result.
        ShadowToast.reset();
        // A RESULT_OK carrying the uri starts decoding and shows the progress dialog at once.
        shadowOf(a).receiveResult(sent.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(a.progressDialog.isShowing());
        // The executor runs tasks in order, so this latch opens only after the decode task queued
        // before it has finished. Idling the main looper then runs the posted update that hides
        // the dialog and shows the toast.
        CountDownLatch done = new CountDownLatch(1);
        WebMenuManager.getInstance().enqueue(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.progressDialog.isShowing());
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Writes a 200 by 200 PNG into the working directory and returns its absolute path. When text
     * is non-null it is drawn as a black QR code; a null text gives a blank image named
     * flash-null.png.
     */
    static String png(String text) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // -1 is opaque white as an ARGB int, so every pixel not set black is background.
        b.eraseColor(-1);
        if (text != null) {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
            for (int x = 0; x < 200; x++)
                for (int y = 0; y < 200; y++) if (m.get(x, y)) b.setPixel(x, y, 0xFF000000);
        }
        File f = new File("flash-" + text + ".png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    @Test
    public void pickedImageBarcodeIsShown() throws Exception {
        path = png("hello flash");
        // Document id image:42 must be looked up by 42, the part after the colon, and the decoded
        // text is what gets toasted.
        assertEquals("hello flash", pick(doc("image:42")));
        assertEquals("42", arg);
        assertEquals(path, a.imagePath);
    }

    @Test
    public void onlyOkForRequest100IsHandled() {
        Intent data = new Intent().setData(doc("image:42"));
        a.onActivityResult(100, Activity.RESULT_CANCELED, data);
        a.onActivityResult(101, Activity.RESULT_OK, data);
        assertNull(a.progressDialog);
        assertNull(arg);
    }

    // An id without ":" is looked up whole; no barcode, an empty query or a uri that is not a
    // document leave the not-found message.
    @Test
    public void documentIdsAndNotFound() throws Exception {
        // A blank image gives the not-found message even though its path was found and kept.
        path = png(null);
        assertEquals(FollowUpTask.NOT_FOUND, pick(doc("9")));
        assertEquals("9", arg);
        assertEquals(path, a.imagePath);
        // With path null the provider returns no rows, so the lookup finds nothing.
        path = null;
        assertEquals(FollowUpTask.NOT_FOUND, pick(doc("image:7")));
        assertEquals("7", arg);
        // A plain media uri is not a document uri, so no query is made: arg keeps 7 from the
        // earlier pick and imagePath ends up null.
        assertEquals(FollowUpTask.NOT_FOUND, pick(Uri.parse("content://media/external/images/media/5")));
        assertEquals("7", arg);
        assertNull(a.imagePath);
    }
}
