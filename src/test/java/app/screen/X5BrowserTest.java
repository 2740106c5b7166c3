/*
 * Exercises BrowserActivity's browser screen under Robolectric by calling the WebViewClient and
 * WebChromeClient held by the shadow of the wrapped web view. Each test then checks views, window
 * flags, dialogs, started intents and the scripts Page recorded. Every test first calls open,
 * which sets the static AppConfig.webKernel before the activity is built, clicks skip and caches
 * the activity, web view, shadow and, for kernel 1 only, the configurator. Page keeps static state
 * that open clears and some tests set. The AppConfig and InitApplication flags are static and
 * shared by all tests, so reset puts them back after each one.
 */
package app.screen;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.*;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.config.AppConfig;
import app.event.CodeEvent;
import app.startup.BrowserActivity;
import app.startup.InitApplication;
import app.webmenu.AppUtils;
import wlsd.wl.R;

/**
 * The X5 browser (webKernel 1) and host page (webKernel 0), driven through the system clients
 * that X5's fallback web view wraps around ours.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = X5BrowserTest.Page.class)
public class X5BrowserTest {
    /** Keeps every script (ShadowWebView keeps the last); a page 400 px wide scrolled to x. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Static so a test can read what any web view ran; open clears it only after setup and the
         * skip click, so scripts run during startup are never counted.
         */
        static List<String> js = new ArrayList<>();
        /**
         * Scroll offset reported by every shadowed web view; tests set it to 0 or 399 to sit at
         * either end of the fixed 400 px range.
         */
        static int x;
        @Implementation protected void evaluateJavascript(String j, ValueCallback<String> c) { js.add(j); }
        @Implementation protected int computeHorizontalScrollRange() { return 400; }
        @Implementation protected int computeHorizontalScrollOffset() { return x; }
    }

    /**
     * U is a local page, E an outside site for the routing tests, and STORE the permission the
     * long-press handler requests before showing its menu.
     */
    static final String U = "http://localhost/p", E = "https://example.org/", STORE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    BrowserActivity a;
    WebView w;
    ShadowWebView s;
    /**
     * Configurator reached through the kernel 1 chrome client's owner; tests read and seed its
     * loadState and progressAnimator.
     */
    WebViewConfigurator c;
    /**
     * Last code carried by a CodeEvent; it is written only while this test object is registered on
     * the default EventBus.
     */
    int code;

    /**
     * The kernel is set before Robolectric builds the activity, so the activity is created with it
     * in place; the skip click leaves the splash and starts the home load.
     */
    void open(int kernel) {
        AppConfig.webKernel = kernel;
        a = Robolectric.setupActivity(BrowserActivity.class);
        a.findViewById(R.id.skip).performClick();
        w = (WebView) a.x5WebView.getView();
        s = shadowOf(w);
        // Read only for kernel 1; kernel 0 tests leave c null and never touch it.
        if (kernel == 1) c = ((ChromeClient) a.x5WebView.getWebChromeClient()).owner;
        Page.js.clear();
    }

    @After
    public void reset() {
        // These fields are static and outlive each test instance, so every test that changes one
        // would otherwise leak it into the next.
        AppConfig.webKernel = 1;
        AppConfig.showMenuPopup = AppConfig.fullscreenDisabled = AppConfig.skipDefaultScript = false;
        AppConfig.longPressMenuEnabled = true;
        AppConfig.orientationMode = AppConfig.externalHosts = AppConfig.pixelKey = AppConfig.pageFinishedScript = "";
        InitApplication.enabled = InitApplication.initialized = false;
    }

    /**
     * Clients are fetched from the shadow on each call, so a test always gets the ones last set on
     * the fallback web view.
     */
    WebViewClient vc() { return s.getWebViewClient(); }
    WebChromeClient cc() { return s.getWebChromeClient(); }
    /**
     * Advances the main looper clock by ms and runs every task due by then, which drives delayed
     * hides and progress animations.
     */
    static void idle(int ms) { ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS); }
    static String text(int id) { return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString(); }
    static void click(int id) { ShadowDialog.getLatestDialog().findViewById(id).performClick(); }
    int vis(View v) { return v.getVisibility(); }

    @Test
    public void pageLoadShowsProgressAndTitle() {
        open(1);
        // Seeding loadState with 50 shows that starting a load resets it to 0.
        c.loadState = 50;
        assertFalse(vc().shouldOverrideUrlLoading(w, U));
        assertEquals(0, c.loadState);
        assertEquals(VISIBLE, vis(a.progressBar));
        // Progress runs on the looper clock: after 400 ms with no finish yet the bar reads 95.
        idle(400);
        assertEquals(95, a.progressBar.getProgress());
        vc().onPageStarted(w, U, null);
        assertEquals(U, a.getTitle());
        // Hiding the browser view and loading a second URL lets the finish callback show that it
        // reveals the view, hides the bar and takes the title from the finished URL.
        a.x5WebView.setVisibility(GONE);
        a.x5WebView.loadUrl(U + "2");
        vc().onPageFinished(w, U + "2");
        assertEquals(U + "2", a.getTitle());
        assertEquals(GONE, vis(a.progressBar));
        assertEquals(VISIBLE, vis(a.x5WebView));
        // Mixed content is set to never allowed on the fallback web view's own settings.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
    }

    @Test
    public void progressThresholds() {
        open(1);
        a.progressBar.setVisibility(VISIBLE);
        a.x5WebView.setVisibility(GONE);
        // A report of 39 leaves the bar up; 40 hides it while the browser view stays hidden.
        cc().onProgressChanged(w, 39);
        assertEquals(VISIBLE, vis(a.progressBar));
        cc().onProgressChanged(w, 40);
        assertEquals(GONE, vis(a.progressBar));
        assertEquals(GONE, vis(a.x5WebView));
        // With loadState 94, a report of 60 shows the browser view and starts no animator.
        c.loadState = 94;
        cc().onProgressChanged(w, 60);
        assertEquals(VISIBLE, vis(a.x5WebView));
        assertNull(c.progressAnimator);
        // With loadState already 95, even a report of 40 completes: 100 ms of looper time brings
        // loadState and the bar to 100.
        c.loadState = 95;
        cc().onProgressChanged(w, 40);
        idle(100);
        assertEquals(100, c.loadState);
        assertEquals(100, a.progressBar.getProgress());
    }

    @Test
    public void everySchemeLoadsInWebViewAndSslErrorCancels() {
        open(1);
        // The hidden scheme prefixes are "", so every URL takes the first "load it here" exit.
        for (String u : new String[] {"tel:1", "market://details?id=x", "intent://x#Intent;end", "x"}) {
            assertFalse(u, vc().shouldOverrideUrlLoading(w, u));
        }
        // None of the tel, market or intent URLs starts another activity.
        assertNull(shadowOf(a).getNextStartedActivity());
        // n counts the calls: cancel adds 1 and proceed adds 10, so a final 1 means cancel ran
        // once and proceed never ran.
        int[] n = {0};
        vc().onReceivedSslError(w, new SslErrorHandler() {
            public void cancel() { n[0]++; }
            public void proceed() { n[0] += 10; }
        }, null);
        assertEquals(1, n[0]);
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        open(1);
        JsResult ok = new JsResult(j -> { }), no = new JsResult(j -> { });
        // Returning true means the app shows its own dialog and the default one is not shown.
        assertTrue(cc().onJsAlert(w, U, "hi", ok));
        assertEquals("hi", text(R.id.d2));
        // After this click the alert's result reads confirmed.
        click(R.id.e0);
        assertTrue(ok.getResult());
        assertTrue(cc().onJsConfirm(w, U, "ok?", no));
        assertEquals(a.getString(R.string.av), text(R.id.e8));
        // After this click the confirm's result is cancelled and its dialog is dismissed.
        click(R.id.d1);
        assertTrue(shadowOf(no).wasCancelled());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void geolocationPromptNamesHost() {
        open(1);
        // The URL carries a port and a path, yet the prompt shows only the bare host.
        a.x5WebView.loadUrl("http://localhost:8080/map");
        StringBuilder got = new StringBuilder();
        cc().onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> got.append(o + allow + keep));
        assertEquals("localhost", text(R.id.d2));
        // X5's own default, called after the dialog is shown, already allows the origin.
        assertEquals("otruetrue", got.toString());
        // After the click the callback has been called a second time with the same origin and both
        // flags true.
        click(R.id.e0);
        assertEquals("otruetrueotruetrue", got.toString());
        // A second prompt whose callback appends x: got ends with a single x, so across the prompt
        // and the click this callback runs exactly once.
        cc().onGeolocationPermissionsShowPrompt("o", (o, allow, keep) -> got.append("x"));
        click(R.id.d1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("otruetrueotruetruex", got.toString());
    }

    @Test
    public void permissionRequestGranted() {
        open(1);
        String[] res = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        String[][] granted = {null};
        cc().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return res; }
            public void grant(String[] r) { granted[0] = r; }
            public void deny() { }
        });
        // The resources granted equal the ones requested, with none dropped.
        assertArrayEquals(res, granted[0]);
    }

    /**
     * Receives CodeEvents from the default EventBus; it is public and annotated so EventBus can
     * find it when the fullscreen test registers this object.
     */
    @Subscribe
    public void on(CodeEvent e) { code = e.code; }

    @Test
    public void fullscreenVideoShownAndHidden() throws Exception {
        open(1);
        // With showMenuPopup set, entering fullscreen also shows the menu popup.
        AppConfig.showMenuPopup = true;
        // Registration spans only the show call, so code holds what entering fullscreen posts.
        EventBus.getDefault().register(this);
        View video = new View(a);
        int[] hidden = {0};
        cc().onShowCustomView(video, () -> hidden[0]++);
        EventBus.getDefault().unregister(this);
        // Showing posts an event with this exact code and also sets both InitApplication flags.
        assertEquals(332341, code);
        assertTrue(InitApplication.enabled && InitApplication.initialized);
        int full = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        assertEquals(full, a.getWindow().getAttributes().flags & full);
        assertEquals(GONE, vis(a.x5WebView));
        // The video view is attached straight to the window's decor view while the browser view is
        // gone.
        assertSame(a.getWindow().getDecorView(), video.getParent());
        assertTrue(a.menuPopup.isShowing());
        // The popup's reload item dismisses the popup and reloads the fallback web view once.
        a.menuPopup.getContentView().findViewById(R.id.popup_reload).performClick();
        assertFalse(a.menuPopup.isShowing());
        assertEquals(1, s.getReloadInvocations());
        // Hiding detaches the video, calls its callback once, shows the browser again and clears
        // the fullscreen flag.
        cc().onHideCustomView();
        assertNull(video.getParent());
        assertEquals(1, hidden[0]);
        assertEquals(VISIBLE, vis(a.x5WebView));
        assertEquals(0, a.getWindow().getAttributes().flags & full);
        // Joining waits for any PopupAutoDismiss thread still running, and idle(0) then runs
        // anything it posted to the main looper, so nothing from it is left pending after the last
        // check.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof PopupAutoDismiss) t.join();
        }
        idle(0);
        assertFalse(a.menuPopup.isShowing());
    }

    @Test
    public void fullscreenRules() {
        open(1);
        View v = new View(a);
        int[] hidden = {0};
        // With fullscreenDisabled the view is refused: its callback runs at once and nothing is
        // attached.
        AppConfig.fullscreenDisabled = true;
        cc().onShowCustomView(v, () -> hidden[0]++);
        assertEquals(1, hidden[0]);
        assertNull(v.getParent());
        assertEquals(VISIBLE, vis(a.x5WebView));
        AppConfig.fullscreenDisabled = false;
        cc().onHideCustomView();
        // Hiding with nothing shown leaves the orientation at -1, unspecified.
        assertEquals(-1, a.getRequestedOrientation());
        cc().onShowCustomView(v, () -> hidden[0]++);
        // hidden goes from 1 to 11: the first view's callback is not called on its own show, and
        // the second view, shown while one is up, is refused at once with its +10.
        cc().onShowCustomView(new View(a), () -> hidden[0] += 10);
        assertEquals(11, hidden[0]);
        // showMenuPopup stays false in this test, so no popup appears.
        assertFalse(a.menuPopup.isShowing());
        // The hidden orientation setting is "", the same as the hidden value compared: landscape.
        cc().onHideCustomView();
        assertEquals(0, a.getRequestedOrientation());
        // With mode "p" the orientation requested on hide is 1, portrait.
        AppConfig.orientationMode = "p";
        cc().onShowCustomView(v, () -> { });
        cc().onHideCustomView();
        assertEquals(1, a.getRequestedOrientation());
    }

    /**
     * Answers the chooser intent the activity last started for a result: a null uri sends result
     * 0, cancelled, and any other sends -1, OK, with the uri as data.
     */
    void pick(Uri uri) {
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(asked, uri == null ? 0 : -1, new Intent().setData(uri));
    }

    /** ChromeClient (kernel 1) and FileChooserClient (kernel 0): each callback, picked or cancelled. */
    @Test
    public void fileUploadGetsPickedFileOrNull() {
        Uri f = Uri.parse("content://files/f");
        for (int k = 0; k < 2; k++) {
            open(k);
            // The slots start at 0, so a callback that is never called fails the array check.
            Object[] got = {0, 0};
            assertTrue(cc().onShowFileChooser(w, v -> got[0] = v, null));
            pick(k == 1 ? f : null);
            cc().openFileChooser(v -> got[1] = v, "", "");
            pick(k == 0 ? f : null);
            // Kernel 1 picks on the first chooser and cancels the second, while kernel 0 does the
            // reverse; the newer callback receives an array of URIs, the older one a single URI,
            // and a cancel yields null.
            assertArrayEquals(k == 1 ? new Object[] {new Uri[] {f}, null} : new Object[] {null, f}, got);
        }
    }

    @Test
    public void jsBridgeGetSourceSetsFlag() {
        open(1);
        JsBridge b = (JsBridge) s.getJavascriptInterface("");
        // Only the exact source "true" enables the flag; any other value, including the long one,
        // clears it again.
        b.getSource("other");
        assertFalse(InitApplication.enabled);
        b.getSource("true");
        assertTrue(InitApplication.enabled);
        b.getSource("x5yRzzFEo9rvtD5qISesVmW7SmJEl2xDhEGC");
        assertFalse(InitApplication.enabled);
    }

    @Test
    public void longPressOnImageOpensMenu() {
        open(1);
        // Granting storage first lets the long press open the menu at once instead of requesting
        // the permission.
        shadowOf(a.getApplication()).grantPermissions(STORE);
        // Type 5 is WebView.HitTestResult.IMAGE_TYPE.
        s.setHitTestResult(ShadowWebView.createHitTestResult(5, U + ".png"));
        assertTrue(s.getOnLongClickListener().onLongClick(w));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.b6), shadowOf(d).getTitle());
        // The menu is titled and holds four entries for an image.
        assertEquals(4, d.getListView().getCount());
    }

    @Test
    public void longPressRules() {
        open(1);
        View.OnLongClickListener l = s.getOnLongClickListener();
        // Type 8 is an image inside a link; without storage the handler requests it and returns
        // false.
        s.setHitTestResult(ShadowWebView.createHitTestResult(8, U));
        assertFalse(l.onLongClick(w));
        assertEquals(STORE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(STORE);
        // Once the permission is granted, the same press is handled.
        assertTrue(l.onLongClick(w));
        int shown = ShadowDialog.getShownDialogs().size();
        // Type 7 is a plain link, which the handler does not take.
        s.setHitTestResult(ShadowWebView.createHitTestResult(7, U));
        assertFalse(l.onLongClick(w));
        // With the menu turned off, an image press is still consumed but no dialog is added, so
        // the count of shown dialogs stays the same.
        AppConfig.longPressMenuEnabled = false;
        s.setHitTestResult(ShadowWebView.createHitTestResult(5, U));
        assertTrue(l.onLongClick(w));
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void touchEdgeRuleAndHorizontalScroll() {
        open(1);
        // The edge is a fifth of the screen width: a drag that starts one pixel short of it leaves
        // the parent free to intercept, and one that starts on it stops the parent.
        int edge = AppUtils.screenWidth / 5;
        for (int x : new int[] {edge - 1, edge}) {
            touch(MotionEvent.ACTION_DOWN, x);
            touch(MotionEvent.ACTION_MOVE, x + 50);
            assertEquals(x == edge, shadowOf(a.x5WebView).getDisallowInterceptTouchEvent());
        }
        // The fallback web view gets no size here, so it cannot take focus: only the wiring shows.
        assertTrue(w.isClickable());
        // The touch listener on the fallback view returns false, so the event still reaches the
        // web view.
        assertFalse(s.getOnTouchListener().onTouch(w, MotionEvent.obtain(0, 0, 0, 1, 1, 0)));
        // With the range at 400, an offset of 0 can only scroll right and 399 can only scroll
        // left.
        Page.x = 0;
        assertFalse(a.x5WebView.canScrollHorizontally(-1));
        assertTrue(a.x5WebView.canScrollHorizontally(1));
        Page.x = 399;
        assertTrue(a.x5WebView.canScrollHorizontally(-1));
        assertFalse(a.x5WebView.canScrollHorizontally(1));
    }

    /**
     * Builds an event at y 10 with event times of 0 and sends it through the X5 view's dispatch,
     * so the view's own touch handling runs first.
     */
    void touch(int action, int x) {
        a.x5WebView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
    }

    @Test
    public void hostPageFinishedColoursBarButtonsAndScripts() {
        open(0);
        // With the drawing cache on and the view painted red, finishing the page turns the status
        // bar red.
        a.x5WebView.setDrawingCacheEnabled(true);
        a.x5WebView.setBackgroundColor(Color.RED);
        a.backButton.setEnabled(false);
        // The shadow reports back as possible and forward as not, and the buttons follow that.
        s.setCanGoBack(true);
        a.progressBar.setVisibility(VISIBLE);
        AppConfig.pageFinishedScript = "done()";
        vc().onPageFinished(w, U);
        assertEquals(Color.RED, a.getWindow().getStatusBarColor());
        assertTrue(a.backButton.isEnabled());
        assertFalse(a.forwardButton.isEnabled());
        // The configured script runs first, ahead of two others, in the order Page recorded them.
        assertEquals(List.of("done()", "", ""), Page.js);
        // The bar hides 5000 ms after the finish: it is still visible at 4999 and gone at 5000.
        idle(4999);
        assertEquals(VISIBLE, vis(a.progressBar));
        idle(1);
        assertEquals(GONE, vis(a.progressBar));
    }

    /** No drawing cache (the app never enables it) or a pixelKey: no colour; skipDefaultScript. */
    @Test
    public void hostPageFinishedRules() {
        open(0);
        // Read before any finish so the later value can be compared.
        int bar = a.getWindow().getStatusBarColor();
        a.x5WebView.setBackgroundColor(Color.RED);
        // The first finish runs with the drawing cache still off and the second with a pixelKey
        // set; neither one changes the bar colour.
        vc().onPageFinished(w, U);
        a.x5WebView.setDrawingCacheEnabled(true);
        AppConfig.pixelKey = "k";
        AppConfig.skipDefaultScript = true;
        vc().onPageFinished(w, U);
        assertEquals(bar, a.getWindow().getStatusBarColor());
        assertEquals(List.of("", "", ""), Page.js);
    }

    @Test
    public void hostPageUrlRouting() {
        open(0);
        // Hosts listed in externalHosts stay in the app, and any other web URL leaves in an intent
        // that carries a VIEW intent in EXTRA_INTENT.
        AppConfig.externalHosts = "localhost,127.0.0.1";
        assertFalse(vc().shouldOverrideUrlLoading(w, "http://127.0.0.1/a"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(vc().shouldOverrideUrlLoading(w, E));
        Intent out = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW + E, out.getAction() + out.getData());
        // With the list empty every web URL stays, but tel: is still started, this time directly
        // as a VIEW intent.
        AppConfig.externalHosts = "";
        assertFalse(vc().shouldOverrideUrlLoading(w, E));
        assertTrue(vc().shouldOverrideUrlLoading(w, "tel:123"));
        out = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + "tel:123", out.getAction() + out.getData());
    }

    /** Case is ignored, only the URL's host is matched, and a non-web scheme always leaves. */
    @Test
    public void hostPageRoutingRules() {
        open(0);
        AppConfig.externalHosts = "localhost";
        // An upper-case scheme and host still match localhost.
        assertFalse(vc().shouldOverrideUrlLoading(w, "HTTPS://LOCALHOST/"));
        // A host named only in the query string does not count.
        assertTrue(vc().shouldOverrideUrlLoading(w, "HTTPS://example.org/?to=LOCALHOST"));
        assertTrue(vc().shouldOverrideUrlLoading(w, "ftp://localhost/f"));
        assertEquals("ftp://localhost/f", shadowOf(a).getNextStartedActivity().getDataString());
    }
}
