/*
 * Saves a data URL that the page passes through the JavaScript bridge as a file on device storage,
 * then shows the saved path in a toast and asks the media scanner to index it. run first decodes
 * its fixed texts, then checks storage permission and lets the activity approve the save. It
 * builds a name when none was given, strips the data URL header and writes the payload. A
 * placeholder extension is finally replaced by the one detected from the written file. Every
 * failure ends in a toast rather than an exception.
 */
package app.screen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcel;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.MimeTypeMap;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.Executors;

import app.files.FileExtensions;
import app.defaults.ConfigDefaults;
import app.compat.PermissionCompat;
import wlsd.wl.R;
import app.webmenu.AppUtils;

// Saves a data URL passed from the page as a file
public final class DownloadTask implements Runnable {
    /**
     * run has one case for 0 and a default that performs the same steps, so any value saves the
     * file the same way.
     */
    public final int action;
    public final Context context;
    public final String fileName;
    public final String dataUrl;

    public DownloadTask(Context context, String fileName, String dataUrl, int action) {
        this.action = action;
        this.context = context;
        // null becomes "", and File.getName keeps only the last path part, so "dir/sub/a.png"
        // gives "a.png". An empty name makes run build one from the MIME type.
        this.fileName = fileName == null ? "" : new File(fileName).getName();
        this.dataUrl = dataUrl;
        marker();
    }

    @Override
    public void run() {
        // run is posted to the UI thread by WebJsBridge.down, and it shows toasts and requests
        // permissions from there.
        marker();
        logPair("7p+I7p+IxJFhYsSRdzd6RHVjU1JZY081eElNd01USXpORFUyTnpnNWNYZGxjblI1ZFdsdmNHRnpaR1puYUdwcmJIcDRZM1ppYm0xaHc3bkVnOGVhWWNTUmFixJHDuceaxJM=",
                "7p+I7p+IxJFhYsSRdzd6RHVjU1JZY081eElNd01USXpORFUyTnpnNWNYZGxjblI1ZFdsdmNHRnpaR1puYUdwcmJIcDRZM1ppYm0xaHc3bkVnOGVhWWNTUmFixJHDuceaxJM=");
        // randomChars is indexed with nextInt(36), so it must hold at least 36 characters. A
        // shorter text throws inside the try below and ends in errorMessage.
        final String randomChars = StringDecoder.decode(decodeScriptText("7p+I7p+IxJFhYsSRdzd6RHVjU1JZY081eElNd01USXpORFUyTnpnNWNYZGxjblI1ZFdsdmNHRnpaR1puYUdwcmJIcDRZM1ppYm0xaHc3bkVnOGVhWWNTUmFixJHDuceaxJM="));
        marker();
        logPair("YceWxJNhYsSReDViSG1zU1RZY081eElObWFXeGxYMkhEdWNTRHc3bGl4Sk09YWLEkcO6x5jElQ==",
                "YceWxJNhYsSReDViSG1zU1RZY081eElObWFXeGxYMkhEdWNTRHc3bGl4Sk09YWLEkcO6x5jElQ==");
        final String namePrefix = StringDecoder.decode(decodeScriptText("YceWxJNhYsSReDViSG1zU1RZY081eElObWFXeGxYMkhEdWNTRHc3bGl4Sk09YWLEkcO6x5jElQ=="));
        marker();
        Parcel.obtain();
        // downloadPathPrefix is joined directly to the file name, so it has to end with a path
        // separator.
        final String downloadPathPrefix = StringDecoder.decode(decodeScriptText("ZcO5xIFhYsSReDVydW40akVsV0hEdWNTREwzTmtZMkZ5WkM5UWFXTjBkWEpsY3k5aHc3bkVnMkpseElFPWFixJHHmMecxIM="));
        marker();
        logPair("YseYxINhYsSRdzdwa3hJTmh3N25FZythV2grUzd0dVdrcXVXa3ArKzhqT2FhZ3VhWHR1UzRqZWlEdmVTNGkraTl2V0hEdWNTRHc3eGx4SU09YWLEkcecZsSF",
                "YseYxINhYsSRdzdwa3hJTmh3N25FZythV2grUzd0dVdrcXVXa3ArKzhqT2FhZ3VhWHR1UzRqZWlEdmVTNGkraTl2V0hEdWNTRHc3eGx4SU09YWLEkcecZsSF");
        final String outOfMemoryMessage = StringDecoder.decode(decodeScriptText("YseYxINhYsSRdzdwa3hJTmh3N25FZythV2grUzd0dVdrcXVXa3ArKzhqT2FhZ3VhWHR1UzRqZWlEdmVTNGkraTl2V0hEdWNTRHc3eGx4SU09YWLEkcecZsSF"));
        marker();
        Collections.emptyList();
        // downloadDirectory is only used to create the folder before writing, and the file path
        // comes from downloadPathPrefix.
        final String downloadDirectory = StringDecoder.decode(decodeScriptText("YcWrxIVhYsSReDV4bHhJVmh3N25FZ3k5elpHTmhjbVF2VUdsamRIVnlaWE5odzduRWcyUER2TVNGYWLEkceaZcSH"));
        marker();
        System.currentTimeMillis();
        marker();
        logPair(";", ";");
        marker();
        logPair(".", ".");
        marker();
        final String invalidNameMessage = StringDecoder.decode(decodeScriptText("x5RjxIdhYsSReGF2dW40akVoMkhEdWNTRDVwYUg1THUyNVpDTjVMaU41cTJqNTZHdVljTzV4SU5teDV6RWh3PT1hYsSRx5rFq8SJ"));
        marker();
        logPair("YcWrxIlhYsSRWXNlVXhJbGh3N25FZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVRkVYMFZZVkVWU1RrRk1YMU5VVDFKQlIwVmh3N25FZzhlY3hhdkVpUT09YWLEkcO8w7rEiw==",
                "YcWrxIlhYsSRWXNlVXhJbGh3N25FZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVRkVYMFZZVkVWU1RrRk1YMU5VVDFKQlIwVmh3N25FZzhlY3hhdkVpUT09YWLEkcO8w7rEiw==");
        final String requestedPermission = StringDecoder.decode(decodeScriptText("YcWrxIlhYsSRWXNlVXhJbGh3N25FZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1U1JVRkVYMFZZVkVWU1RrRk1YMU5VVDFKQlIwVmh3N25FZzhlY3hhdkVpUT09YWLEkcO8w7rEiw=="));
        marker();
        logPair("", "");
        marker();
        final String errorMessage = StringDecoder.decode(decodeScriptText("ZMeWxIthYsSRdzduSGxzU0xZY081eElQbWxvZmt1N2JrdUl2b3ZiM2xwTEhvdEtWaHc3bkVnOGVZeDVqRWl3PT1hYsSRw7zDusSN"));
        marker();
        logPair("x5xkxI1hYsSReDVabHhJMWh3N25FZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1WFVrbFVSVjlGV0ZSRlVrNUJURjlUVkU5U1FVZEZZY081eElQdW40akR1Y1NOYWLEkWHun4jEjw==",
                "x5xkxI1hYsSReDVabHhJMWh3N25FZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1WFVrbFVSVjlGV0ZSRlVrNUJURjlUVkU5U1FVZEZZY081eElQdW40akR1Y1NOYWLEkWHun4jEjw==");
        final String checkedPermission = StringDecoder.decode(decodeScriptText("x5xkxI1hYsSReDVabHhJMWh3N25FZzJGdVpISnZhV1F1Y0dWeWJXbHpjMmx2Ymk1WFVrbFVSVjlGV0ZSRlVrNUJURjlUVkU5U1FVZEZZY081eElQdW40akR1Y1NOYWLEkWHun4jEjw=="));
        marker();
        ViewConfiguration.getLongPressTimeout();
        marker();
        logPair("YseUxI9hYsSReDVqSGxzU1BZY081eElNdWRIaDBZY081eElQdW40aG14STg9YWLEkWPHmsSR",
                "YseUxI9hYsSReDVqSGxzU1BZY081eElNdWRIaDBZY081eElQdW40aG14STg9YWLEkWPHmsSR");
        // Compared with endsWith against the final path to decide whether the extension is
        // detected from the file's contents.
        final String placeholderExtension = StringDecoder.decode(decodeScriptText("YseUxI9hYsSReDVqSGxzU1BZY081eElNdWRIaDBZY081eElQdW40aG14STg9YWLEkWPHmsSR"));

        switch (action) {
            case 0:
                // Checking permissions for saving files is different depending on the OS version
                try {
                    // Permission is checked only above API 21, and when it is missing both
                    // permission texts are requested. requestPermissions returns at once, so the
                    // code does not wait for the user's answer.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
                            PermissionCompat.checkSelfPermission(context, checkedPermission)
                                    != PackageManager.PERMISSION_GRANTED) {
                        PermissionCompat.requestPermissions((Activity) context,
                                new String[]{requestedPermission, checkedPermission});
                    }

                    // The save goes ahead only when requestStoragePermission returns true.
                    // Otherwise run ends with no toast.
                    if (((BrowserActivity) context).requestStoragePermission()) {
                        String fileNameToSave = fileName;
                        String dataUrlToSave = dataUrl;

                        // If file name doesn't exist, use random characters instead
                        if (fileNameToSave.equals("")) {
                            // Example: for "data:image/png;base64,AAAA" the first substring gives
                            // "data:image/png". The second index is taken on the full URL (4),
                            // which works because ':' comes before ';', and the result is
                            // "image/png". With no ';' the call substring(0, -1) throws and ends
                            // in errorMessage.
                            String fileType = dataUrlToSave
                                    .substring(0, dataUrlToSave.indexOf(";"))
                                    .substring(dataUrlToSave.indexOf(":") + 1);
                            final MimeTypeMap mime = MimeTypeMap.getSingleton();
                            // Returns "png" for "image/png" and null for a MIME type the map does
                            // not know.
                            String ext = mime.getExtensionFromMimeType(fileType);

                            // Unknown file type - return error message
                            if (ext == null) {
                                AppUtils.showToast(context, invalidNameMessage);
                                marker();
                                return;
                            }

                            StringBuilder stringBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // Draws four characters from the first 36 of randomChars, with
                                // repeats allowed.
                                randomPart.append(randomChars.charAt(random.nextInt(36)));
                            }

                            // The name is namePrefix, then the four characters, then a dot and the
                            // extension. For example, with a prefix p and the draw "a9k2", the
                            // result is "pa9k2.png".
                            fileNameToSave = stringBuilder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                    .append(".").append(ext).toString();
                        }

                        // A given name without a dot is refused with invalidNameMessage, and
                        // nothing is written.
                        if (fileNameToSave.contains(".")) {
                            // Strip the data URL header; running out of memory shows an error
                            if (dataUrlToSave.contains(",")) {
                                try {
                                    // Keeps the text after the first comma, so
                                    // "data:image/png;base64,AAAA" becomes "AAAA". A URL without a
                                    // comma is written whole. OutOfMemoryError is an Error, so
                                    // only this inner catch handles it, not the outer Exception
                                    // catch.
                                    dataUrlToSave = dataUrlToSave.substring(dataUrlToSave.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    AppUtils.showToast(context, outOfMemoryMessage);
                                    marker();
                                    return;
                                }
                            }

                            // Create download directory if it doesn't exist
                            File dir = new File(downloadDirectory);
                            // mkdirs creates any missing parent folders as well.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            String filePath = downloadPathPrefix + fileNameToSave;

                            // The stripped payload and the final path are handed to AppConfig for
                            // writing.
                            AppConfig.writeDataUrl(dataUrlToSave, filePath);

                            // Placeholder extension -> change to the actual extension
                            if (filePath.endsWith(placeholderExtension)) {
                                // The extension is read from the file that was just written.
                                // String.replace swaps every occurrence of the placeholder in the
                                // path, not only the one at the end.
                                new FileExtensions(context);
                                String extension = "." + FileExtensions
                                        .getExtension(new File(filePath));
                                String newPath = filePath.replace(placeholderExtension, extension);
                                new File(filePath).renameTo(new File(newPath));
                                filePath = newPath;
                            }

                            // The toast shows the path after any rename, formatted into string
                            // R.string.ar.
                            AppUtils.showToast(context, String.format(context.getString(
                                    R.string.ar), filePath));

                            // Updates media gallery library with new file
                            ConfigDefaults.scanFile(context, new File(filePath));
                        } else {
                            AppUtils.showToast(context, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    // Catches any Exception from the steps above, such as a context that is not a
                    // BrowserActivity or a data URL without ';', and reports errorMessage.
                    AppUtils.showToast(context, errorMessage);
                }
                break;
            default:
                // Checking permissions for saving files is different depending on the OS version
                try {
                    // The default branch repeats case 0 step for step, so a change to one branch
                    // has to be made in both.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP &&
                            PermissionCompat.checkSelfPermission(context, checkedPermission)
                                    != PackageManager.PERMISSION_GRANTED) {
                        PermissionCompat.requestPermissions((Activity) context,
                                new String[]{requestedPermission, checkedPermission});
                    }

                    // As in case 0, a false result from requestStoragePermission ends the branch
                    // silently.
                    if (((BrowserActivity) context).requestStoragePermission()) {
                        String fileNameToSave = fileName;
                        String dataUrlToSave = dataUrl;

                        // If file name doesn't exist, use random characters instead
                        if (fileNameToSave.equals("")) {
                            // The MIME type is cut out the same way as in case 0, with the same
                            // need for ':' to come before ';'.
                            String fileType = dataUrlToSave
                                    .substring(0, dataUrlToSave.indexOf(";"))
                                    .substring(dataUrlToSave.indexOf(":") + 1);
                            final MimeTypeMap mime = MimeTypeMap.getSingleton();
                            String ext = mime.getExtensionFromMimeType(fileType);

                            // Unknown file type - return error message
                            if (ext == null) {
                                AppUtils.showToast(context, invalidNameMessage);
                                marker();
                                return;
                            }

                            StringBuilder stringBuilder = new StringBuilder();
                            Random random = new Random();
                            StringBuilder randomPart = new StringBuilder(4);
                            for (int i = 0; i < 4; i++) {
                                // Same four-character draw as case 0, bounded by nextInt(36).
                                randomPart.append(randomChars.charAt(random.nextInt(36)));
                            }

                            fileNameToSave = stringBuilder.append(new StringBuilder(namePrefix).append(randomPart).toString())
                                    .append(".").append(ext).toString();
                        }

                        // A name without a dot reaches the invalidNameMessage toast further below.
                        if (fileNameToSave.contains(".")) {
                            // Strip the data URL header; running out of memory shows an error
                            if (dataUrlToSave.contains(",")) {
                                try {
                                    // Keeps only the text after the first comma, as in case 0.
                                    dataUrlToSave = dataUrlToSave.substring(dataUrlToSave.indexOf(",") + 1);
                                } catch (OutOfMemoryError e) {
                                    AppUtils.showToast(context, outOfMemoryMessage);
                                    marker();
                                    return;
                                }
                            }

                            // Create download directory if it doesn't exist
                            File dir = new File(downloadDirectory);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }

                            // Path built from the prefix and the chosen name.
                            String filePath = downloadPathPrefix + fileNameToSave;

                            // The file is written before the extension check, because getExtension
                            // reads the written file.
                            AppConfig.writeDataUrl(dataUrlToSave, filePath);

                            // Placeholder extension -> change to the actual extension
                            if (filePath.endsWith(placeholderExtension)) {
                                new FileExtensions(context);
                                String extension = "." + FileExtensions
                                        .getExtension(new File(filePath));
                                // Every occurrence of the placeholder is replaced, and filePath is
                                // then updated to the new path.
                                String newPath = filePath.replace(placeholderExtension, extension);
                                new File(filePath).renameTo(new File(newPath));
                                filePath = newPath;
                            }

                            AppUtils.showToast(context, String.format(context.getString(
                                    R.string.ar), filePath));

                            // Updates media gallery library with new file
                            ConfigDefaults.scanFile(context, new File(filePath));
                        } else {
                            AppUtils.showToast(context, invalidNameMessage);
                        }
                    }
                } catch (Exception e) {
                    // Exceptions only; an OutOfMemoryError outside the substring step is not
                    // caught here.
                    AppUtils.showToast(context, errorMessage);
                }
                break;
        }
        marker();
    }

    public static String marker() {
        return "x63ntt3z_n_8c4yck6cy91ismerz8ftevlr210ag16p";
    }

    public static void logPair(String raw, String b64) {
    }

    // Decodes Base64 text, takes the part after the separator and unescapes it
    public static String decodeScriptText(String base64) {
        String chunk;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String decoded = new String(bytes);
            marker();
            logPair("ab\u0111", "ab\u0111");
            String[] parts = decoded.split("ab\u0111");
            Executors.defaultThreadFactory();
            chunk = parts[1];
        } catch (Exception e) {
            marker();
            return base64;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        Calendar.getInstance();
        marker();
        logPair("'", "'");
        String unquoted = chunk.replace("\\'", "'");
        ViewConfiguration.getLongPressTimeout();
        marker();
        VelocityTracker.obtain();
        marker();
        VelocityTracker.obtain();
        String withNewlines = unquoted.replace("\\n", "\n");
        System.nanoTime();
        marker();
        logPair("\\r", "\\r");
        marker();
        Runtime.getRuntime();
        String result = withNewlines.replace("\\r", "");
        Executors.defaultThreadFactory();
        marker();
        return result;
    }
}
