/*
 * A Runnable that carries one small job, chosen by an integer kind, with two untyped arguments
 * (payload and extra) that run casts to whatever that kind expects. The jobs cover several areas:
 * opening an overflow menu popup, handing a token to or unregistering activity recreation
 * callbacks, and reflectively calling a recreate method. They also include dispatching to registry
 * subscribers, removing a list item, and posting an event to an EventBus. Others pass text or URLs
 * to the BrowserActivity, answer web permission requests from two web engines after checking
 * Android runtime permissions, broadcast a file and show a dialog, or show a long toast. Each task
 * runs once per run call, and the fields are final, so a task object always performs the same job.
 */
package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.PermissionRequest;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import app.actions.DialogAction;
import app.compat.ActivityRecreator;
import app.compat.PermissionCompat;
import app.compat.RecreationCallbacks;
import app.dialog.ActivityLink;
import app.dialog.DialogBuilder;
import app.dialog.DialogParams;
import app.event.CodeEvent;
import org.greenrobot.eventbus.EventBus;
import app.items.Item;
import app.items.ItemAdapter;
import app.items.ItemHolder;
import app.menu.MenuBuilder;
import app.menu.MenuCallback;
import app.startup.BrowserActivity;
import app.startup.StringDecoder;
import app.webmenu.AppUtils;
import app.webmenu.Registry;
import app.webmenu.SubscriberReceiver;

import wlsd.wl.R;

public final class TaskRunner implements Runnable {
    /**
     * Selects the branch in run: 0 through 12 each have a case, and any other value falls to the
     * default toast job.
     */
    public final int kind;
    /**
     * Second argument of the job, typed by kind, for example the OverflowPopup for kind 0 or the
     * Context for kind 12 and the default case; a value of the wrong type fails with
     * ClassCastException when run casts it.
     */
    public final Object extra;
    /**
     * Main argument of the job, typed by kind, for example the MenuPresenter for kind 0 or the
     * File for kind 12.
     */
    public final Object payload;

    public TaskRunner(Object payload, int kind, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        placeholder();
    }

    /**
     * Fixes kind 6 with a fresh Registry(10) as extra, so run takes that registry's next event and
     * posts it to this bus.
     */
    public TaskRunner(EventBus eventBus) {
        this.kind = 6;
        this.payload = eventBus;
        this.extra = new Registry(10);
        placeholder();
    }

    /**
     * Same fields as the first constructor with the arguments in another order; both slots are
     * Object, so swapped arguments compile and only fail at run time.
     */
    public TaskRunner(Object extra, Object payload, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.payload = payload;
        placeholder();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Kind 0: notifies the menu callback of a mode change, then shows the overflow popup
            // only when the menu view is attached to a window (non-null window token).
            case 0: {
                MenuPresenter presenter = (MenuPresenter)payload;
                MenuBuilder menu = presenter.menu;
                if (menu != null) {
                    MenuCallback callback = menu.callback;
                    if (callback != null) {
                        callback.onMenuModeChange(menu);
                    }
                }

                View view = presenter.menuView;
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup)extra;
                    boolean shown;
                    // The popup counts as shown when it is already showing, or when it has an
                    // anchor view so showPopup can place it; without an anchor it is neither shown
                    // nor stored.
                    if (popup.isShowing()) {
                        shown = true;
                    } else if (popup.anchorView != null) {
                        popup.showPopup(0, 0, false, false);
                        shown = true;
                    } else {
                        shown = false;
                    }

                    if (shown) {
                        presenter.overflowPopup = popup;
                    }
                }

                // Cleared in every path, even when the view was detached and nothing was shown, so
                // the presenter no longer sees this open as pending.
                presenter.pendingOpenTask = null;
                placeholder();
                return;
            }
            // Kind 1: hands payload to the callbacks as their recreating token.
            case 1: {
                ((RecreationCallbacks)extra).recreatingToken = payload;
                placeholder();
                return;
            }
            // Kind 2: payload holds the callbacks and extra the Application they are removed from.
            case 2: {
                Application app = (Application)extra;
                RecreationCallbacks callbacks = (RecreationCallbacks)payload;
                Resources.getSystem();
                app.unregisterActivityLifecycleCallbacks(callbacks);
                placeholder();
                return;
            }
            // Kind 3: invokes the recreate method found by ActivityRecreator on extra, passing
            // payload and false; the three-argument form is preferred, and the two-argument form
            // is used only when it is absent.
            case 3: {
                try {
                    Method threeArgMethod = ActivityRecreator.threeArgMethod;
                    if (threeArgMethod == null) {
                        Method twoArgMethod = ActivityRecreator.twoArgMethod;
                        Object[] args = new Object[2];
                        args[0] = payload;
                        args[1] = false;
                        Resources.getSystem();
                        twoArgMethod.invoke(extra, args);
                    } else {
                        Object[] args = new Object[3];
                        args[0] = payload;
                        args[1] = false;
                        placeholder();
                        consume("", "");
                        args[2] = StringDecoder.decode(decodeBase64(""));
                        Looper.getMainLooper();
                        threeArgMethod.invoke(extra, args);
                    }
                } catch (RuntimeException ex) {
                    // Only an exception whose class is exactly RuntimeException, with a message
                    // starting with the decoded prefix, is rethrown; subclasses such as
                    // NullPointerException and other messages are swallowed here without logging.
                    if (ex.getClass() == RuntimeException.class && ex.getMessage() != null) {
                        String message = ex.getMessage();
                        placeholder();
                        Thread.yield();
                        String prefix = StringDecoder.decode(decodeBase64(""));
                        if (message.startsWith(prefix)) {
                            throw ex;
                        }
                    }
                } catch (Throwable error) {
                    placeholder();
                    Resources.getSystem();
                    String tag = StringDecoder.decode(decodeBase64(""));
                    placeholder();
                    Calendar.getInstance();
                    String message = StringDecoder.decode(decodeBase64(""));
                    Log.e(tag, message, error);
                }
                placeholder();
                return;
            }
            // Kind 4: a null receiver is rejected with IllegalArgumentException before any lookup.
            case 4: {
                Registry registry = (Registry)payload;
                SubscriberReceiver receiver = (SubscriberReceiver)extra;
                if (receiver == null) {
                    registry.getClass();
                    placeholder();
                    Runtime.getRuntime();
                    throw new IllegalArgumentException(StringDecoder.decode(decodeBase64("")));
                }

                placeholder();
                consume("", "");
                String key = StringDecoder.decode(decodeBase64(""));
                HashMap<Object, LinkedList<Object>> listeners = registry.listeners;
                // On a miss the map is read again while holding the monitor of the interned key;
                // if the list is still absent, the job ends without dispatching.
                LinkedList<Object> subscribers = listeners.get(key);
                if (subscribers == null) {
                    synchronized (key.intern()) {
                        subscribers = listeners.get(key);
                        if (subscribers == null) {
                            placeholder();
                            return;
                        }
                    }
                }

                Registry.dispatch(subscribers, receiver);
                placeholder();
                return;
            }
            case 5: {
                // Kind 5: removes the item from the owner's adapter and drops its id from the
                // holder's pending ids.
                ItemHolder viewHolder = (ItemHolder)payload;
                ItemAdapter adapter = viewHolder.owner.adapter;
                Item item = (Item)extra;
                adapter.removeItem(item);
                // Boxing the id selects remove(Object), so on a list the id is removed as a value
                // and never used as an index.
                viewHolder.pendingIds.remove(Integer.valueOf(item.id));
                placeholder();
                return;
            }
            case 6: {
                // Kind 6: a null next event means nothing is queued, and run throws
                // IllegalStateException instead of posting.
                Registry registry = (Registry)extra;
                CodeEvent event = registry.nextEvent();
                if (event == null) {
                    placeholder();
                    SystemClock.uptimeMillis();
                    throw new IllegalStateException(StringDecoder.decode(decodeBase64("")));
                }

                EventBus bus = (EventBus)payload;
                bus.post(event);
                placeholder();
                return;
            }
            case 7: {
                // Kind 7: passes the text straight to the activity.
                BrowserActivity activity = (BrowserActivity)payload;
                String text = (String)extra;
                activity.handleText(text);
                placeholder();
                return;
            }
            case 8: {
                // Kind 8: offers the URL to the activity's current page; only when it is not
                // handled is a FollowUpTask of kind 10, wrapping this task, queued on the
                // activity's mainHandler to run later.
                ActivityLink link = (ActivityLink)payload;
                BrowserActivity activity = (BrowserActivity)link.activity;
                String url = (String)extra;
                boolean handled = activity.tryHandle(activity.current, url);
                if (!handled) {
                    activity.mainHandler.post(new FollowUpTask(10, this));
                }
                placeholder();
                return;
            }
            case 9: {
                // Kind 9: same as kind 8, but the activity comes from the DownloadStarter and the
                // follow-up is kind 11.
                app.ui.DownloadStarter starter = (app.ui.DownloadStarter)payload;
                BrowserActivity activity = starter.target;
                String url = (String)extra;
                boolean handled = activity.tryHandle(activity.current, url);
                if (!handled) {
                    activity.mainHandler.post(new FollowUpTask(11, this));
                }
                placeholder();
                return;
            }
            case 10: {
                // Kind 10: maps the requested web resources to one Android permission string; each
                // matching resource overwrites perm, so with two matching resources the permission
                // from the second one is kept.
                app.screen.BrowserChromeClient chromeClient = (app.screen.BrowserChromeClient)payload;
                PermissionRequest request = (PermissionRequest)extra;
                String[] resources = request.getResources();
                chromeClient.getClass();
                int count = resources.length;
                placeholder();
                Collections.emptyList();
                String perm = "";

                for (int i = 0; i < count; i++) {
                    String resource = resources[i];
                    placeholder();
                    ViewConfiguration.getLongPressTimeout();
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        placeholder();
                        consume("", "");
                        if (resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            placeholder();
                            Runtime.getRuntime();
                            perm = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        placeholder();
                        Runtime.getRuntime();
                        perm = StringDecoder.decode(decodeBase64(""));
                    }

                    placeholder();
                    consume("", "");
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        placeholder();
                        boolean matches = resource.contains(StringDecoder.decode(decodeBase64("")));
                        if (!matches) {
                            // A resource matching neither of these two markers leaves perm as set
                            // by the checks above.
                            continue;
                        }
                    }

                    placeholder();
                    ViewConfiguration.getLongPressTimeout();
                    perm = StringDecoder.decode(decodeBase64(""));
                }

                // An empty perm means no resource matched, so the request is granted below without
                // any permission check.
                if (!"".equals(perm)) {
                    Context context = chromeClient.host.context;
                    String[] permissions = new String[] {perm};
                    Boolean granted = Boolean.TRUE;
                    // With a null context, or below Android M where runtime permissions do not
                    // exist, granted stays TRUE.
                    if (context != null) {
                        granted = Boolean.TRUE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String item : permissions) {
                                int status = PermissionCompat.checkSelfPermission(context, item);
                                if (status != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }

                            granted = missing ? Boolean.FALSE : Boolean.TRUE;
                            // When a permission is missing, the context is cast to Activity to ask
                            // the user, and this web request is denied at once rather than held
                            // open for the answer.
                            if (missing) {
                                Activity activity = (Activity)context;
                                PermissionCompat.requestPermissions(activity, permissions);
                                granted = Boolean.FALSE;
                            }
                        }
                    }

                    // Unboxes granted; a refusal shows a toast in the host context and denies the
                    // request.
                    if (!granted) {
                        Context hostContext = chromeClient.host.context;
                        placeholder();
                        consume("", "");
                        AppUtils.showToast(hostContext, StringDecoder.decode(decodeBase64("")));
                        request.deny();
                        return;
                    }
                }

                // Grants every resource the page asked for, not only the one that was mapped to
                // perm.
                String[] toGrant = request.getResources();
                request.grant(toGrant);
                placeholder();
                return;
            }
            case 11: {
                // Kind 11: the same mapping, check and grant flow as kind 10, for the other web
                // engine's request type and with the context taken from chromeClient.owner.
                app.screen.ChromeClient chromeClient = (app.screen.ChromeClient)payload;
                com.tencent.smtt.export.external.interfaces.PermissionRequest request = (com.tencent.smtt.export.external.interfaces.PermissionRequest)extra;
                String[] resources = request.getResources();
                chromeClient.getClass();
                int count = resources.length;
                placeholder();
                consume("", "");
                String perm = "";

                for (int i = 0; i < count; i++) {
                    String resource = resources[i];
                    placeholder();
                    Calendar.getInstance();
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        placeholder();
                        Resources.getSystem();
                        if (resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            placeholder();
                            consume("", "");
                            perm = StringDecoder.decode(decodeBase64(""));
                        }
                    } else {
                        placeholder();
                        consume("", "");
                        perm = StringDecoder.decode(decodeBase64(""));
                    }

                    placeholder();
                    Looper.getMainLooper();
                    if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                        placeholder();
                        Thread.yield();
                        if (!resource.contains(StringDecoder.decode(decodeBase64("")))) {
                            continue;
                        }
                    }

                    placeholder();
                    consume("", "");
                    perm = StringDecoder.decode(decodeBase64(""));
                }

                // As in kind 10, an empty perm skips the permission check and grants at once.
                if (!"".equals(perm)) {
                    Context context = chromeClient.owner.context;
                    String[] permissions = new String[] {perm};
                    Boolean granted = Boolean.TRUE;
                    if (context != null) {
                        granted = Boolean.TRUE;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            boolean missing = false;
                            for (String item : permissions) {
                                int status = PermissionCompat.checkSelfPermission(context, item);
                                if (status != PackageManager.PERMISSION_GRANTED) {
                                    missing = true;
                                    break;
                                }
                            }

                            granted = missing ? Boolean.FALSE : Boolean.TRUE;
                            // A missing permission triggers a request through the Activity cast,
                            // and this web request is denied right away.
                            if (missing) {
                                Activity activity = (Activity)context;
                                PermissionCompat.requestPermissions(activity, permissions);
                                granted = Boolean.FALSE;
                            }
                        }
                    }

                    if (!granted) {
                        Context hostContext = chromeClient.owner.context;
                        placeholder();
                        SystemClock.uptimeMillis();
                        AppUtils.showToast(hostContext, StringDecoder.decode(decodeBase64("")));
                        request.deny();
                        return;
                    }
                }

                String[] toGrant = request.getResources();
                request.grant(toGrant);
                placeholder();
                return;
            }
            case 12: {
                // Kind 12: broadcasts an intent whose data is the file's absolute path parsed as a
                // Uri (no scheme is added), then shows a dialog naming the file.
                Context context = (Context)extra;
                File file = (File)payload;
                Uri uri = Uri.parse(file.getAbsolutePath());
                placeholder();
                consume("", "");
                String action = StringDecoder.decode(decodeBase64(""));
                Intent intent = new Intent(action, uri);
                context.sendBroadcast(intent);
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = builder.params;
                params.title = params.context.getText(R.string.b6);
                // String.format inserts the File through its toString, which gives its path.
                params.message = String.format(context.getString(R.string.ap), file);
                params.positiveText = params.context.getText(R.string.ai);
                // The positive button uses DialogAction mode 1 and the secondary one mode 0, both
                // bound to this task.
                params.positiveListener = new DialogAction(this, 1);
                DialogAction secondary = new DialogAction(this, 0);
                builder.setSecondaryListener(secondary);
                Dialog dialog = builder.create();
                // Not cancelable, so the dialog closes only through one of its buttons.
                dialog.setCancelable(false);
                dialog.show();
                placeholder();
                return;
            }
            default: {
                // Any kind without its own case shows payload as a long toast in the extra
                // context.
                Context context = (Context)extra;
                String text = (String)payload;
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
                placeholder();
            }
        }
    }

    // Base64-decodes the input, keeps the second part after splitting and post-processes it;
    // returns the input unchanged when decoding fails.
    public static String decodeBase64(String encoded) {
        // Any exception thrown while decoding or splitting, such as invalid Base64 or an index out
        // of range, makes the method return its input unchanged.
        String decoded;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(encoded, Base64.DEFAULT);
            Collections.emptySet();
            String text = new String(bytes);
            placeholder();
            consume("", "");
            // Fewer than two parts make index 1 throw ArrayIndexOutOfBoundsException, which the
            // catch below turns into returning the input.
            decoded = text.split("")[1];
        }
        catch (Exception ex) {
            placeholder();
            return encoded;
        }
        Collections.emptySet();
        placeholder();
        Thread.currentThread();
        placeholder();
        consume("'", "'");
        // Turns each escaped quote (backslash followed by a quote) into a plain quote.
        decoded = decoded.replace("\\'", "'");
        Thread.yield();
        placeholder();
        consume("", "");
        placeholder();
        ViewConfiguration.getLongPressTimeout();
        decoded = decoded.replace("", "\n");
        placeholder();
        Calendar.getInstance();
        placeholder();
        decoded = decoded.replace("", "");
        Thread.yield();
        placeholder();
        return decoded;
    }

    public static void consume(String a, String b) {
    }

    public static String placeholder() {
        return "";
    }
}
