/*
 * Builds a TaskRunner for each kind from 0 to 7 with real framework objects and checks what run
 * does. It then checks that AppUtils.putSetting keeps the first value per key and pulls out a
 * quoted value. got holds whatever the last menu callback or CodeEvent delivered. fails turns a
 * runtime exception from a runner into a return value, so expected failures can be asserted.
 */
package app.task;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.ClipboardManager;
import android.os.Binder;
import android.util.Log;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import app.compat.RecreationCallbacks;
import app.event.CodeEvent;
import app.items.*;
import app.menu.MenuBuilder;
import app.startup.BrowserActivity;
import app.webmenu.AppUtils;
import app.webmenu.Registry;
import app.webmenu.SubscriberReceiver;
import wlsd.wl.R;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    Object got;

    @Subscribe
    public void on(CodeEvent e) {
        got = e;
    }

    /**
     * Returns the RuntimeException thrown by r, or null when r completes; errors are not caught.
     */
    static Throwable fails(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            return e;
        }
        return null;
    }

    @Test
    public void kindsWithRealInstances() {
        BrowserActivity a = Robolectric.setupActivity(BrowserActivity.class);
        // 0: the overflow popup opens at its anchor and the menu's callback is told
        MenuPresenter p = new MenuPresenter();
        p.menu = new MenuBuilder();
        p.menu.callback = m -> got = m;
        p.menuView = a.findViewById(R.id.dm);
        // A non-null pending task lets the test show that kind 0 clears it.
        p.pendingOpenTask = () -> {};
        OverflowPopup pop = new OverflowPopup(a);
        pop.anchorView = a.findViewById(R.id.dm);
        new TaskRunner(p, 0, pop).run();
        assertSame(p.menu, got);
        assertTrue(pop.isShowing());
        assertSame(pop, p.overflowPopup);
        assertNull(p.pendingOpenTask);
        // 1 sets the token being recreated, 2 drops the callbacks from the Application
        RecreationCallbacks cb = new RecreationCallbacks();
        new TaskRunner(a, 1, cb).run();
        assertSame(a, cb.recreatingToken);
        Application app = a.getApplication();
        app.registerActivityLifecycleCallbacks(cb);
        new TaskRunner(cb, 2, app).run();
        // Reads the Application's private callback list by reflection to check the removal.
        assertFalse(((List<?>) ReflectionHelpers.getField(app, "mActivityLifecycleCallbacks")).contains(cb));
        // 3: performStopActivity stops the activity of the token; an unknown token's failure is logged
        Object thread = RuntimeEnvironment.getActivityThread();
        // A fresh Binder matches no activity: the last log entry is at ERROR level with a
        // NullPointerException as its cause, and nothing is thrown.
        new TaskRunner(new Binder(), 3, thread).run();
        ShadowLog.LogItem last = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.ERROR, last.type);
        assertTrue(last.throwable.getCause() instanceof NullPointerException);
        // mToken and mStopped are Activity's private fields, reached by reflection.
        new TaskRunner(ReflectionHelpers.getField(a, "mToken"), 3, thread).run();
        assertTrue(ReflectionHelpers.<Boolean>getField(a, "mStopped"));
        // 4: the key's subscribers go to the receiver (the hidden key comes out ""); no receiver throws
        Registry reg = new Registry(1);
        reg.listeners.put(TaskRunner.decodeBase64(""), new java.util.LinkedList<>(List.of("s1", "s2")));
        SubscriberReceiver receiver = new SubscriberReceiver();
        new TaskRunner(reg, 4, receiver).run();
        assertEquals(List.of("s1", "s2"), receiver.received);
        // A null receiver makes run throw IllegalArgumentException, which fails returns.
        assertTrue(fails(new TaskRunner(reg, 4, null)) instanceof IllegalArgumentException);
        // 5: the item leaves its adapter and the holder's pending ids
        ItemAdapter ad = new ItemAdapter();
        Item it = new Item(7);
        ad.items.add(it);
        ItemHolder h = new ItemHolder(new ItemHolder.Owner(ad));
        h.pendingIds.add(7);
        // Item 7 is both the adapter's only item and the holder's only pending id, so both lists
        // end empty.
        new TaskRunner(h, 5, it).run();
        assertTrue(ad.items.isEmpty() && h.pendingIds.isEmpty());
        // 6: the Registry's next event is posted; none left throws
        EventBus bus = new EventBus();
        bus.register(this);
        // This runner's extra is cast to Registry, and one event is queued on it.
        TaskRunner six = new TaskRunner(bus);
        CodeEvent ev = new CodeEvent(3);
        ((Registry) six.extra).events.add(ev);
        six.run();
        assertSame(ev, got);
        // Running the same runner again finds the queue empty.
        assertTrue(fails(six) instanceof IllegalStateException);
        // 7: the text goes to the clipboard
        new TaskRunner(a, 7, "copied").run();
        // The string becomes the first item of the primary clip.
        assertEquals("copied", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }

    @Test
    public void putSettingStoresOncePerKey() {
        AppUtils.putSetting("a", "x");
        // The second value for a is ignored.
        AppUtils.putSetting("a", "y");
        // A value shaped like name="value"] stores only the text between the quotes.
        AppUtils.putSetting("b", "name=\"value\"]");
        // A null value still creates the key.
        AppUtils.putSetting("c", null);
        // k= has no quoted part, so nothing is stored for d.
        AppUtils.putSetting("d", "k=");
        assertEquals("x", AppUtils.settings.get("a"));
        assertEquals("value", AppUtils.settings.get("b"));
        assertTrue(AppUtils.settings.containsKey("c"));
        assertFalse(AppUtils.settings.containsKey("d"));
        // settings is static, so it is reset to null to keep these keys out of later tests.
        AppUtils.settings = null;
    }
}
