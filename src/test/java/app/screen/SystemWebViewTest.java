/*
 * Robolectric tests that drive BrowserActivity on the system web view through its PageClient and
 * BrowserChromeClient. They cover page progress and title, the navigation buttons, JavaScript
 * dialogs, permission and file-chooser requests, full-screen video, the error view, touch and
 * horizontal-scroll rules, and text zoom. Results that arrive through callbacks, EventBus and
 * JsResult are collected in got. start clears the static config first, so a test can call it again
 * to rebuild the activity after changing preferences.
 */
package app.screen;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewProvider;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.callback.ProgressCallback;
import app.config.AppConfig;
import app.event.CodeEvent;
import app.startup.BrowserActivity;
import app.startup.InitApplication;
import app.task.TaskHolder;
import app.ui.PageClient;
import app.webmenu.AppUtils;
import app.webview.WebViewWidget;
import wlsd.wl.R;

/** The browser on the system web view (AppConfig.webKernel 2), driven through the clients the activity installs. */
@RunWith(RobolectricTestRunner.class)
public class SystemWebViewTest {
    BrowserActivity a;
    WebViewWidget w;
    PageClient pc;
    BrowserChromeClient cc;
    final List<Object> got = new ArrayList<>();

    /**
     * This subscriber is registered on the default EventBus only around onShowCustomView, so it
     * records just the codes posted then.
     */
    @Subscribe
    public void on(CodeEvent e) {
        got.add(e.code);
    }

    @Before
    public void start() {
        // Clearing first makes start safe to call again within one test, as the text zoom test
        // does.
        reset();
        AppConfig.webKernel = 2;
        a = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        a.findViewById(R.id.skip).performClick();
        w = a.webViewWidget;
        pc = (PageClient) shadowOf(w).getWebViewClient();
        cc = (BrowserChromeClient) shadowOf(w).getWebChromeClient();
    }

    @After
    public void reset() {
        AppConfig.webKernel = 1;
        // These statics outlive each activity. Clearing prefs makes the next activity load
        // preferences afresh from what was committed.
        AppConfig.prefs = null;
        AppConfig.showMenuPopup = AppConfig.fullscreenDisabled = false;
        InitApplication.enabled = InitApplication.initialized = false;
        ProgressCallback.textZoom = 100;
        TaskHolder.lastReloaded = null;
    }

    int vis(View v) {
        return v.getVisibility();
    }

    /**
     * True while FLAG_FULLSCREEN is set in the window's attributes.
     */
    boolean fullscreen() {
        return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }

    @Test
    public void pageLoadShowsProgressAndTitle() {
        pc.onPageStarted(w, "http://localhost/", null);
        assertEquals(VISIBLE, vis(a.progressBar));
        // After one second of main-looper time the progress animation has stopped at 95 while the
        // page is still loading.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(95, cc.host.progress);
        assertEquals(95, a.progressBar.getProgress());
        // Progress 40 hides the bar, and within the next second the bar is animated to 100.
        cc.onProgressChanged(w, 40);
        assertEquals(GONE, vis(a.progressBar));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(100, a.progressBar.getProgress());
        cc.onReceivedTitle(w, "Home");
        assertEquals("Home", a.getTitle());
        // The system web view's settings never allow mixed content.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, w.getSettings().getMixedContentMode());
    }

    @Test
    public void barBackAndForwardMoveTheSystemWebView() {
        // After two entries are pushed the view is at /2, so back must land on /1 and forward on
        // /2 again.
        shadowOf(w).pushEntryToHistory("http://localhost/1");
        shadowOf(w).pushEntryToHistory("http://localhost/2");
        a.backButton.performClick();
        assertEquals("http://localhost/1", w.getUrl());
        a.forwardButton.performClick();
        assertEquals("http://localhost/2", w.getUrl());
    }

    /** Checks the dialog's texts, answers through its confirm (e0) or cancel (d1) button. */
    void answer(int button, String title, String message) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's views in order: the title, the message, the confirm button with ak, and the
        // cancel button with ai.
        int[] ids = {R.id.e8, R.id.d2, R.id.e0, R.id.d1};
        String[] texts = {title, message, a.getString(R.string.ak), a.getString(R.string.ai)};
        for (int i = 0; i < 4; i++) {
            assertEquals(texts[i], ((TextView) d.findViewById(ids[i])).getText().toString());
        }
        d.findViewById(button).performClick();
        // Either button must close the dialog.
        assertFalse(d.isShowing());
    }

    @Test
    public void jsAlertAndConfirmAnsweredByDialog() {
        JsResult alert = new JsResult(r -> got.add(r)), confirm = new JsResult(r -> got.add(r));
        // The alert returns true, so the app shows the dialog itself, and the HTML tags in the
        // message are stripped down to hi.
        assertTrue(cc.onJsAlert(w, "", "<b>hi</b>", alert));
        answer(R.id.d1, a.getString(R.string.au), "hi");
        assertTrue(shadowOf(alert).wasCancelled());
        assertTrue(cc.onJsConfirm(w, "", "sure?", confirm));
        answer(R.id.e0, a.getString(R.string.av), "sure?");
        // Only the confirmed JsResult reaches got, and its result is true.
        assertEquals(List.of(confirm), got);
        assertTrue(confirm.getResult());
    }

    @Test
    public void pagePermissionRequestGranted() {
        String[] res = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
        cc.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return res; }
            public void grant(String[] r) { got.add(r); }
            public void deny() {}
        });
        // The page's request is granted with exactly its own resources array.
        assertEquals(List.of((Object) res), got);
        // the permission looked for is a hidden string (""): nothing is asked for
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void fullscreenVideoShownAndHidden() throws Exception {
        AppConfig.showMenuPopup = true;
        View video = new View(a);
        EventBus.getDefault().register(this);
        // Showing a custom view posts one CodeEvent, sets both InitApplication flags, goes full
        // screen, hides the web view and adds the video to the decor view.
        cc.onShowCustomView(video, () -> got.add("hidden"));
        EventBus.getDefault().unregister(this);
        assertEquals(List.of(332341), got);
        assertTrue(InitApplication.enabled && InitApplication.initialized && fullscreen());
        assertEquals(GONE, vis(w));
        assertSame(a.getWindow().getDecorView(), video.getParent());
        PopupWindow popup = a.menuPopup;
        assertTrue(popup.isShowing());
        // With showMenuPopup set, the menu popup shows and then hides on its own. The loop waits
        // up to 60 rounds of 100 ms, six seconds in all, idling the looper each time.
        for (int i = 0; i < 60 && popup.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(popup.isShowing());
        View loading = cc.getVideoLoadingProgressView();
        assertTrue(loading instanceof ProgressBar);
        // The loading view is created once and then reused.
        assertSame(loading, cc.getVideoLoadingProgressView());
        // Hiding removes the video, calls the custom-view callback, shows the web view again and
        // leaves full screen.
        cc.onHideCustomView();
        assertNull(video.getParent());
        assertEquals(List.of(332341, "hidden"), got);
        assertEquals(VISIBLE, vis(w));
        assertFalse(fullscreen());
    }

    @Test
    public void fileUploadGetsPickedFileOrNull() {
        Uri file = Uri.parse("content://files/1");
        for (int code : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            // Each request opens a chooser around ACTION_GET_CONTENT. An OK result gives the
            // callback an array holding the picked uri; a cancel gives it null.
            assertTrue(cc.onShowFileChooser(w, got::add, null));
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT,
                    ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            shadowOf(a).receiveResult(chooser, code, new Intent().setData(file));
        }
        assertArrayEquals(new Uri[] {file}, (Uri[]) got.get(0));
        assertNull(got.get(1));
    }

    @Test
    public void bridgeGetSourceSetsEnabled() {
        // the interface name is a hidden string; the pass-through leaves it ""
        WebJsBridge bridge = (WebJsBridge) shadowOf(w).getJavascriptInterface("");
        // Only true and false change enabled; any other text leaves it as it was.
        bridge.getSource("true");
        assertTrue(InitApplication.enabled);
        bridge.getSource("other");
        assertTrue(InitApplication.enabled);
        bridge.getSource("false");
        assertFalse(InitApplication.enabled);
    }

    /**
     * Reports a page error with a proxy request whose every method, isForMainFrame included,
     * answers mainFrame. Error code -2 is WebViewClient.ERROR_HOST_LOOKUP.
     */
    void pageError(boolean mainFrame) {
        pc.onReceivedError(w, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (p, m, x) -> mainFrame), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "unreachable"; }
        });
    }

    @Test
    public void pageErrorShowsErrorViewAndDoesNotLoop() {
        // An error outside the main frame leaves the error view hidden.
        pageError(false);
        assertEquals(GONE, vis(a.errorView));
        // The first main-frame error reloads once instead of showing the error view. The second
        // shows the error view without reloading again, so errors cannot start a reload loop.
        pageError(true);
        assertEquals(1, shadowOf(w).getReloadInvocations());
        pageError(true);
        assertEquals(VISIBLE, vis(a.errorView));
        assertEquals(1, shadowOf(w).getReloadInvocations());
        // The reload button hides the error view and reloads.
        a.reloadButton.performClick();
        assertEquals(GONE, vis(a.errorView));
        assertEquals(2, shadowOf(w).getReloadInvocations());
        // The menu popup's exit button finishes the activity.
        a.menuButton.performClick();
        assertTrue(a.menuPopup.isShowing());
        a.exitButton.performClick();
        assertTrue(a.isFinishing());
    }

    /**
     * The horizontal scroll offset that page() reports for the fake page.
     */
    int offset;

    /** Stands in for the page in Robolectric's empty web engine: takes focus requests, is 600 px wider than the view. */
    void page() {
        ClassLoader cl = getClass().getClassLoader();
        // Wraps Robolectric's provider in a proxy. Only the view and scroll delegates it hands out
        // are proxied again; every other call goes straight to the real engine.
        Object engine = ReflectionHelpers.getField(w, "mProvider");
        ReflectionHelpers.setField(w, "mProvider", Proxy.newProxyInstance(cl, new Class<?>[] {WebViewProvider.class},
                (p, m, x) -> {
                    Object d = m.invoke(engine, x);
                    return !m.getName().matches("get(View|Scroll)Delegate") ? d
                            : Proxy.newProxyInstance(cl, new Class<?>[] {m.getReturnType()}, (q, n, y) -> {
                                // requestFocus is recorded in got, the scroll range is the view's
                                // width plus 600, and the offset is read from offset.
                                switch (n.getName()) {
                                    case "requestFocus": return got.add("focus");
                                    case "computeHorizontalScrollRange": return w.getWidth() + 600;
                                    case "computeHorizontalScrollOffset": return offset;
                                    default: return n.invoke(d, y);
                                }
                            });
                }));
    }

    /**
     * Dispatches a touch at (x, 10) and reports whether the web view has told its parent not to
     * intercept.
     */
    boolean touch(int action, float x) {
        w.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
        int flags = ReflectionHelpers.getField(w.getParent(), "mGroupFlags");
        return (flags & 0x80000) != 0; // FLAG_DISALLOW_INTERCEPT: the parent may not take the move
    }

    @Test
    public void touchGivesFocusAndEdgeMoveToParent() {
        page();
        // The edge band is the leftmost fifth of the screen width.
        float edge = AppUtils.screenWidth / 5f;
        // A down just left of the edge line makes the view take focus once and keeps the parent
        // from intercepting.
        assertTrue(touch(ACTION_DOWN, edge - 1));
        assertEquals(List.of("focus"), got);
        // A move to the right, past the edge, lets the parent intercept again.
        assertFalse(touch(ACTION_MOVE, edge + 50));
        // A down exactly on the edge line followed by a move to x 0 keeps the parent from
        // intercepting.
        touch(ACTION_DOWN, edge);
        assertTrue(touch(ACTION_MOVE, 0));
    }

    @Test
    public void horizontalScrollRule() {
        // Without page() the empty engine reports no scroll range, so neither direction can
        // scroll.
        assertFalse(w.canScrollHorizontally(1) || w.canScrollHorizontally(-1));
        page();
        // At offset 0 with 600 px of scrollable width the view can scroll right, and direction 0
        // also counts as scrollable, but it cannot scroll left.
        assertTrue(w.canScrollHorizontally(0) && !w.canScrollHorizontally(-1));
        // The results follow View's rule that offset must be below range minus extent minus 1:
        // with 600 to scroll, 598 still scrolls right and 599 does not.
        offset = 598;
        assertTrue(w.canScrollHorizontally(1) && w.canScrollHorizontally(-1));
        offset = 599;
        assertFalse(w.canScrollHorizontally(1));
    }

    @Test
    public void textZoomBelow50ResetTo100() {
        for (int zoom : new int[] {49, 50}) {
            // The zoom preference is committed before start rebuilds the activity. A stored 49 is
            // replaced by 100 in both the settings and the preference, while 50 is kept.
            AppConfig.prefs.edit().putInt("", zoom).commit();
            start();
            int want = zoom < 50 ? 100 : zoom;
            assertEquals(want, w.getSettings().getTextZoom());
            assertEquals(want, AppConfig.prefs.getInt("", 0));
        }
    }

    @Test
    public void progressThresholds() {
        a.progressBar.setVisibility(VISIBLE);
        w.setVisibility(GONE);
        // Progress below 40 keeps the bar visible. At 59 the bar is hidden, but the web view stays
        // hidden until progress reaches 60.
        cc.onProgressChanged(w, 39);
        assertEquals(VISIBLE, vis(a.progressBar));
        cc.onProgressChanged(w, 59);
        assertEquals(GONE, vis(a.progressBar));
        assertEquals(GONE, vis(w));
        cc.onProgressChanged(w, 60);
        assertEquals(VISIBLE, vis(w));
        // The animator toward 100 starts only when the host's progress is 95 and the new progress
        // is at least 40.
        assertNull(cc.host.progressAnimator);
        cc.host.progress = 95;
        cc.onProgressChanged(w, 39);
        assertNull(cc.host.progressAnimator);
        cc.onProgressChanged(w, 40);
        assertNotNull(cc.host.progressAnimator);
    }

    @Test
    public void fullscreenDisabledOrSecondViewEndsAtOnce() {
        AppConfig.fullscreenDisabled = true;
        View video = new View(a);
        // With full screen disabled, the custom view's callback runs at once and nothing is shown.
        cc.onShowCustomView(video, () -> got.add(1));
        assertEquals(1, got.size());
        assertNull(video.getParent());
        assertEquals(VISIBLE, vis(w));
        AppConfig.fullscreenDisabled = false;
        cc.onShowCustomView(video, () -> got.add(2));
        // While one view is showing, a second request is ended at once through its own callback,
        // and the first view stays in place.
        cc.onShowCustomView(new View(a), () -> got.add(3));
        assertEquals(List.of(1, 3), got);
        AppConfig.fullscreenDisabled = true;
        // With full screen disabled again, hiding leaves the shown video attached, so the flag
        // also governs onHideCustomView.
        cc.onHideCustomView();
        assertNotNull(video.getParent());
    }
}
