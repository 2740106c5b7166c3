/*
 * Runs one of two follow-ups chosen by kind. Kind 12 reads a barcode from an image file on
 * whatever thread runs the task and reports the text, while kinds 10 and 11 open a URL held by a
 * TaskRunner. The target is typed Object, and its real type must match kind or the casts throw.
 */
package app.task;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import app.dialog.ActivityLink;
import app.flashlight.activity.FlashlightActivity;
import app.startup.BrowserActivity;
import app.ui.DownloadStarter;
import app.webmenu.AppUtils;

/**
 * 10 and 11: a download that tryHandle could not do (TaskRunner kind 8 or 9) opens in a browser.
 * 12: decodes the barcode in FlashlightActivity.imagePath and shows its text.
 */
public final class FollowUpTask implements Runnable {
    public static final String NOT_FOUND = "No barcode found";
    public final int kind;
    public final Object target;

    public FollowUpTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        if (kind == 12) {
            FlashlightActivity activity = (FlashlightActivity) target;
            // Decoding happens on the calling thread; only closing the progress dialog is moved to
            // the UI thread.
            String text = decode(activity.imagePath);
            activity.runOnUiThread(activity.progressDialog::dismiss);
            AppUtils.showToast(activity, text == null ? NOT_FOUND : text);
            return;
        }
        TaskRunner task = (TaskRunner) target;
        // Kind 10 takes the activity from an ActivityLink payload; any other kind, such as 11,
        // takes it from the target of a DownloadStarter payload.
        Activity activity = kind == 10 ? ((ActivityLink) task.payload).activity : ((DownloadStarter) task.payload).target;
        BrowserActivity.openInBrowserOrChooser(activity, (String) task.extra);
    }

    static String decode(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // One int per pixel; for example, a 640 by 480 image fills 307200 ints.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // MultiFormatReader tries every format it supports; the exception it throws when
            // nothing is found, or any other failure, becomes null, which run shows as NOT_FOUND.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
