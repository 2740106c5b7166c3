/*
 * Robolectric tests of BrowserActivity downloads on both web kernels, the system web view (2) and
 * X5 (1). They cover saving data: URLs through the page's JavaScript bridge, network downloads
 * served by a loopback HttpServer, the long-press image menu, and the storage permission rule.
 * Each test sets up an activity with storage denied and grants it where needed. Background work is
 * awaited by queuing behind it on WebMenuManager, and reset deletes any files the test created in
 * the working directory.
 */
package app.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.HapticFeedbackConstants;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import app.config.AppConfig;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.webmenu.AppUtils;
import app.webmenu.WebMenuManager;
import wlsd.wl.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    static final String STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==";
    static final String DATA = "data:image/png;base64," + PNG;
    // The invalid-name message as DownloadTask computes it (still hidden under the pass-through).
    static final String INVALID = StringDecoder.decode(DownloadTask.decodeScriptText(
            "x5RjxIdhYsSReGF2dW40akVoMkhEdWNTRDVwYUg1THUyNVpDTjVMaU41cTJqNTZHdVljTzV4SU5teDV6RWh3PT1hYsSRx5rFq8SJ"));
    /**
     * Entries in the working directory before the test; reset deletes every other entry, so saved
     * files do not carry over into later file counts.
     */
    final List<String> cwd = Arrays.asList(new File(".").list());
    HttpServer srv;
    String base;
    BrowserActivity a;

    @Before
    public void serve() throws Exception {
        // Port 0 makes the system pick a free loopback port. The handler serves the two bytes of
        // hi for /a.txt and an empty 404 for any other path, which the failure tests rely on.
        srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        srv.createContext("/", x -> {
            boolean ok = x.getRequestURI().getPath().equals("/a.txt");
            // A length of -1 tells HttpServer that the response has no body.
            x.sendResponseHeaders(ok ? 200 : 404, ok ? 2 : -1);
            if (ok) x.getResponseBody().write("hi".getBytes());
            x.close();
        });
        srv.start();
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + srv.getAddress().getPort() + "/";
    }

    @After
    public void reset() {
        srv.stop(0);
        // These config statics outlive the activity, so they are set back to kernel 1 with the
        // long-press menu enabled for the next test.
        AppConfig.webKernel = 1;
        AppConfig.longPressMenuEnabled = true;
        for (String n : new File(".").list()) if (!cwd.contains(n)) new File(n).delete();
    }

    /**
     * Storage is denied after setup, so only what a test grants afterwards counts. Scan paths
     * recorded during setup are cleared too.
     */
    void start(int kernel) {
        AppConfig.webKernel = kernel;
        a = Robolectric.setupActivity(BrowserActivity.class);
        ShadowMediaScannerConnection.reset();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
    }

    void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    /**
     * Kernel 2 uses the system WebViewWidget; otherwise the shadows act on the android WebView
     * inside the X5 view.
     */
    WebView wv() {
        return AppConfig.webKernel == 2 ? a.webViewWidget : (WebView) a.x5WebView.getView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs pending main-looper work first, so toasts posted from other threads have appeared. It
     * then clears them, so each call sees only new toasts; null means none was shown.
     */
    static String toast() {
        idle();
        String t = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return t;
    }

    /**
     * The bridge's class depends on the kernel, WebJsBridge or JsBridge, and both take down(url,
     * name).
     */
    void down(String url, String name) {
        Object b = shadowOf(wv()).getJavascriptInterface("");
        if (b instanceof WebJsBridge) ((WebJsBridge) b).down(url, name);
        else ((JsBridge) b).down(url, name);
    }

    /** The file a DownloadTask toasted as saved: the data URL's bytes, scanned, in the working directory (target/). */
    File saved() throws Exception {
        // Formatting ar with an empty argument gives the toast's prefix, and the rest of the toast
        // is the saved path.
        String t = toast(), s = a.getString(R.string.ar, "");
        assertTrue(t, t.startsWith(s));
        File f = new File(t.substring(s.length()));
        // Exactly one path must have been scanned, and it must be this file's absolute path.
        assertEquals(Arrays.asList(f.getAbsolutePath()), List.copyOf(ShadowMediaScannerConnection.getSavedPaths()));
        assertArrayEquals(Base64.decode(PNG, 0), Files.readAllBytes(new File(f.getName()).toPath()));
        return f;
    }

    /**
     * Sets the hit the web view reports, then calls its long-click listener directly, and returns
     * whether the press was consumed. In WebView.HitTestResult, 5 is IMAGE_TYPE, 7 is
     * SRC_ANCHOR_TYPE and 8 is SRC_IMAGE_ANCHOR_TYPE.
     */
    boolean longPress(int type, String url) {
        shadowOf(wv()).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
        return shadowOf(wv()).getOnLongClickListener().onLongClick(wv());
    }

    /**
     * Clicks an item of the most recent alert dialog, then runs the main-thread work it posts.
     */
    static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        idle();
    }

    /**
     * Queues a latch behind all earlier WebMenuManager work and waits up to 20 seconds. Because
     * there is only one thread, earlier downloads are done when the latch opens, and idling then
     * runs their main-thread follow-ups.
     */
    static void drain() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        WebMenuManager.getInstance().enqueue(done::countDown);
        assertTrue(done.await(20, java.util.concurrent.TimeUnit.SECONDS));
        idle();
    }

    /**
     * Opened URLs go through a chooser, so the URL is the data string of the Intent wrapped in
     * EXTRA_INTENT.
     */
    String opened() {
        Intent i = shadowOf(a).getNextStartedActivity();
        return ((Intent) i.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
    }

    /** a.txt was downloaded into current, scanned by broadcast, and the finished dialog shows it. */
    void finished() throws Exception {
        File f = new File(a.current, "a.txt");
        assertEquals("hi", Files.readString(f.toPath()));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(Uri.parse(f.getAbsolutePath()), sent.get(sent.size() - 1).getData());
        ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(a.getString(R.string.b6), d.getTitle());
        // The message is ap formatted with the File, whose toString is its path.
        assertEquals(a.getString(R.string.ap, f), d.getMessage());
    }

    @Test
    public void bridgeDownSavesDataUrl() throws Exception {
        String placeholder = StringDecoder.decode(DownloadTask.decodeScriptText(
                "YseUxI9hYsSReDVqSGxzU1BZY081eElNdWRIaDBZY081eElQdW40aG14STg9YWLEkWPHmsSR"));
        // Runs kernel 2 and then kernel 1, each on a fresh activity with storage granted.
        for (int k = 2; k > 0; k--) {
            start(k);
            grant();
            down(DATA, "p." + placeholder);
            // saved checks the toast, the scan and the bytes; only the name's ending is left to
            // check here.
            assertTrue(saved().getName().endsWith("p..png"));
        }
    }

    @Test
    public void dataUrlRules() throws Exception {
        for (int k = 2; k > 0; k--) {
            start(k);
            // The file count before the denied download proves that the download writes nothing.
            int files = new File(".").list().length;
            down(DATA, "p.png");
            // Without storage permission the download asks for it and neither shows a toast nor
            // writes a file.
            assertEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            assertNull(toast());
            assertEquals(files, new File(".").list().length);
            grant();
            // A name with no extension is refused with the invalid-name toast. So is an empty name
            // with a MIME type that has no known extension.
            down(DATA, "noext");
            assertEquals(INVALID, toast());
            down("data:x/unknown;base64,AA==", "");
            assertEquals(INVALID, toast());
            // A long-pressed data URL image has no name: a random one with the MIME type's extension.
            longPress(5, DATA);
            pick(0);
            assertTrue(saved().getName().endsWith(".png"));
            // Cleared so the next saved call sees only this save's scan path.
            ShadowMediaScannerConnection.reset();
            // A null name works like the long-press case and gets a generated name ending in .png.
            down(DATA, null);
            assertTrue(saved().getName().endsWith(".png"));
        }
    }

    @Test
    public void webViewDownloadShowsFinishedDialog() throws Exception {
        start(2);
        // Starts a network download the way the system web view's DownloadListener would. Storage
        // is never granted here, yet the file is fetched and the finished dialog appears.
        shadowOf(a.webViewWidget).getDownloadListener().onDownloadStart(base + "a.txt", "", "", "text/plain", 2);
        drain();
        finished();
    }

    @Test
    public void failedDownloadsOpenInBrowser() throws Exception {
        start(2);
        grant();
        String u = base + "missing";
        // The server's 404 makes the download fall back to opening the URL through the browser
        // chooser.
        shadowOf(a.webViewWidget).getDownloadListener().onDownloadStart(u, "", "", "", 0);
        drain();
        assertEquals(u, opened());
        // Saving from the long-press menu falls back the same way once its queued task fails.
        longPress(5, u);
        pick(0);
        drain();
        assertEquals(u, opened());
    }

    @Test
    public void longPressImageMenu() throws Exception {
        String u = base + "a.txt";
        for (int k = 2; k > 0; k--) {
            start(k);
            grant();
            // With permission granted, an image hit is consumed, gives long-press haptic feedback
            // and opens the four-item menu.
            assertTrue(longPress(5, u));
            assertEquals(HapticFeedbackConstants.LONG_PRESS,
                    shadowOf(a.getWindow().getDecorView()).lastHapticFeedbackPerformed());
            ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
            assertEquals(a.getString(R.string.b6), menu.getTitle());
            assertArrayEquals(new CharSequence[] {a.getString(R.string.b4), a.getString(R.string.b8),
                    a.getString(R.string.b7), a.getString(R.string.ai)}, menu.getItems());
            // Item 1 puts the hit URL on the clipboard as its first item.
            pick(1);
            assertEquals(u, ((ClipboardManager) a.getSystemService("clipboard")).getPrimaryClip()
                    .getItemAt(0).getText());
            // Type 8, an image inside a link, is consumed too and gets the same menu; item 2 opens
            // the URL through a chooser.
            assertTrue(longPress(8, u));
            pick(2);
            assertEquals(u, opened());
            longPress(8, u);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // Item 3 only dismisses the dialog.
            pick(3);
            assertFalse(d.isShowing());
            longPress(5, u);
            // Item 0 with a network URL queues the download, so drain must run before the file is
            // checked.
            pick(0);
            drain();
            finished();
        }
    }

    @Test
    public void longPressRules() {
        for (int k = 2; k > 0; k--) {
            start(k);
            // Without storage permission an image press is not consumed and asks for the
            // permission instead.
            assertFalse(longPress(5, base));
            assertEquals(STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
            grant();
            // A plain link hit (type 7) is not consumed.
            assertFalse(longPress(7, base));
            // With the menu disabled an image press is still consumed. No dialog appears at any
            // point in this test, so the earlier presses opened none either.
            AppConfig.longPressMenuEnabled = false;
            assertTrue(longPress(8, base));
            AppConfig.longPressMenuEnabled = true;
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void toastFromBackgroundThread() throws Exception {
        start(2);
        Thread t = new Thread(() -> AppUtils.showToast(a, "hi"));
        t.start();
        t.join();
        // A toast from another thread is posted to the main looper, so none exists until the
        // looper runs; toast() idles it and then finds hi.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("hi", toast());
    }
}
