/*
 * Hands a saved file's absolute path to the media scanner with no MIME type and no completion
 * callback, so the call returns without waiting for the scan.
 */
package app.defaults;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

public final class ConfigDefaults {
    /** Adds a saved file to the media library. */
    public static void scanFile(Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);
    }
}
