/*
 * Guesses a file's extension by reading its first bytes rather than its name.
 */
package app.files;

import android.content.Context;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/** Tells a file's extension from its content. */
public final class FileExtensions {
    public final Context context;

    public FileExtensions(Context context) {
        this.context = context;
    }

    /**
     * guessContentTypeFromStream needs mark and reset, which the BufferedInputStream supplies;
     * content it cannot recognise gives a null type and then a null extension, so callers must
     * handle null.
     */
    public static String getExtension(File file) throws IOException {
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return MimeTypeMap.getSingleton().getExtensionFromMimeType(URLConnection.guessContentTypeFromStream(in));
        }
    }
}
