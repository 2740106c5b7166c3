package app.task;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
    public final int kind;
    public final Object extra;
    public final Object payload;

    public TaskRunner(Object payload, int kind, Object extra) {
        this.kind = kind;
        this.payload = payload;
        this.extra = extra;
        placeholder();
    }

    public TaskRunner(EventBus eventBus) {
        this.kind = 6;
        this.payload = eventBus;
        this.extra = new Registry(10);
        placeholder();
    }

    public TaskRunner(Object extra, Object payload, int kind) {
        this.kind = kind;
        this.extra = extra;
        this.payload = payload;
        placeholder();
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                MenuPresenter fragment = (MenuPresenter)payload;
                MenuBuilder dialog = fragment.menu;
                if (dialog != null) {
                    MenuCallback delegate = dialog.callback;
                    if (delegate != null) {
                        delegate.onMenuModeChange(dialog);
                    }
                }

                View view = (View)fragment.menuView;
                if (view != null && view.getWindowToken() != null) {
                    OverflowPopup popup = (OverflowPopup)extra;
                    boolean shown;
                    if (popup.isShowing()) {
                        shown = true;
                    } else if (popup.anchorView != null) {
                        popup.showPopup(0, 0, false, false);
                        shown = true;
                    } else {
                        shown = false;
                    }

                    if (shown) {
                        fragment.overflowPopup = popup;
                    }
                }

                fragment.pendingOpenTask = null;
                placeholder();
                return;
            }
            case 1: {
                ((RecreationCallbacks)extra).recreatingToken = payload;
                placeholder();
                return;
            }
            case 2: {
                Application app = (Application)extra;
                RecreationCallbacks callbacks = (RecreationCallbacks)payload;
                Resources.getSystem();
                app.unregisterActivityLifecycleCallbacks(callbacks);
                placeholder();
                return;
            }
            case 3: {
                try {
                    Method key = ActivityRecreator.threeArgMethod;
                    if (key == null) {
                        Method insert = ActivityRecreator.twoArgMethod;
                        Object[] args = new Object[2];
                        args[0] = payload;
                        args[1] = false;
                        Resources.getSystem();
                        insert.invoke(extra, args);
                    } else {
                        Object[] args = new Object[3];
                        args[0] = payload;
                        args[1] = false;
                        placeholder();
                        consume("", "");
                        String id = decodeBase64("");
                        args[2] = StringDecoder.decode(id);
                        Looper.getMainLooper();
                        key.invoke(extra, args);
                    }
                } catch (RuntimeException ex) {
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
            case 4: {
                Registry registry = (Registry)payload;
                SubscriberReceiver receiver = (SubscriberReceiver)extra;
                if (receiver == null) {
                    registry.getClass();
                    placeholder();
                    Runtime.getRuntime();
                    String id = decodeBase64("");
                    String msg = StringDecoder.decode(id);
                    throw new IllegalArgumentException(msg);
                }

                placeholder();
                consume("", "");
                String key = StringDecoder.decode(decodeBase64(""));
                HashMap<Object, LinkedList<Object>> listeners = (HashMap<Object, LinkedList<Object>>)registry.listeners;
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
                ItemHolder viewHolder = (ItemHolder)payload;
                ItemAdapter adapter = (ItemAdapter)viewHolder.owner.adapter;
                Item item = (Item)extra;
                adapter.removeItem(item);
                viewHolder.pendingIds.remove(Integer.valueOf(item.id));
                placeholder();
                return;
            }
            case 6: {
                Registry registry = (Registry)extra;
                CodeEvent event = registry.nextEvent();
                if (event == null) {
                    placeholder();
                    SystemClock.uptimeMillis();
                    String id = decodeBase64("");
                    String msg = StringDecoder.decode(id);
                    throw new IllegalStateException(msg);
                }

                EventBus bus = (EventBus)payload;
                bus.post(event);
                placeholder();
                return;
            }
            case 7: {
                BrowserActivity activity = (BrowserActivity)payload;
                String text = (String)extra;
                activity.handleText(text);
                placeholder();
                return;
            }
            case 8: {
                ActivityLink handler = (ActivityLink)payload;
                BrowserActivity activity = (BrowserActivity)handler.activity;
                String fileName = (String)extra;
                boolean handled = activity.tryHandle(activity.current, fileName);
                if (!handled) {
                    ((BrowserActivity)handler.activity).mainHandler.post(new FollowUpTask(10, this));
                }
                placeholder();
                return;
            }
            case 9: {
                app.ui.DownloadStarter starter = (app.ui.DownloadStarter)payload;
                BrowserActivity activity = starter.target;
                String fileName = (String)extra;
                boolean handled = activity.tryHandle(activity.current, fileName);
                if (!handled) {
                    starter.target.mainHandler.post(new FollowUpTask(11, this));
                }
                placeholder();
                return;
            }
            case 10: {
                app.screen.BrowserChromeClient chromeClient = (app.screen.BrowserChromeClient)payload;
                PermissionRequest request = (PermissionRequest)extra;
                String[] resources = request.getResources();
                int mode = app.screen.BrowserChromeClient.defaultMode;
                chromeClient.getClass();
                int count = resources.length;
                placeholder();
                Collections.emptyList();
                String perm = "";

                for (int i = 0; i < count; i++) {
                    String resource = resources[i];
                    placeholder();
                    ViewConfiguration.getLongPressTimeout();
                    String id = decodeBase64("");
                    String needle = StringDecoder.decode(id);
                    if (!resource.contains(needle)) {
                        placeholder();
                        consume("", "");
                        String id1 = decodeBase64("");
                        String needle2 = StringDecoder.decode(id1);
                        if (resource.contains(needle2)) {
                            placeholder();
                            Runtime.getRuntime();
                            String id2 = decodeBase64("");
                            perm = StringDecoder.decode(id2);
                        }
                    } else {
                        placeholder();
                        Runtime.getRuntime();
                        String id1 = decodeBase64("");
                        perm = StringDecoder.decode(id1);
                    }

                    placeholder();
                    consume("", "");
                    String id2 = decodeBase64("");
                    String needle3 = StringDecoder.decode(id2);
                    if (!resource.contains(needle3)) {
                        placeholder();
                        boolean matches = resource.contains(StringDecoder.decode(decodeBase64("")));
                        if (!matches) {
                            continue;
                        }
                    }

                    placeholder();
                    ViewConfiguration.getLongPressTimeout();
                    String id4 = decodeBase64("");
                    perm = StringDecoder.decode(id4);
                }

                if (!"".equals(perm)) {
                    Context context = chromeClient.host.context;
                    String[] permissions = new String[] {perm};
                    Boolean granted = Boolean.TRUE;
                    if (context != null) {
                        granted = Boolean.TRUE;
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean missing = false;
                            for (String item : permissions) {
                                int status = PermissionCompat.checkSelfPermission(context, item);
                                if (status != 0) {
                                    missing = true;
                                    break;
                                }
                            }

                            granted = missing ? Boolean.FALSE : Boolean.TRUE;
                            if (missing) {
                                Activity activity = (Activity)context;
                                PermissionCompat.requestPermissions(activity, permissions);
                                granted = Boolean.FALSE;
                            }
                        }
                    }

                    if (!granted) {
                        Context hostContext = chromeClient.host.context;
                        placeholder();
                        consume("", "");
                        String id1 = decodeBase64("");
                        String message = StringDecoder.decode(id1);
                        AppUtils.showToast(hostContext, message);
                        request.deny();
                        return;
                    }
                }

                String[] toGrant = request.getResources();
                request.grant(toGrant);
                placeholder();
                return;
            }
            case 11: {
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
                    String id1 = decodeBase64("");
                    String needle = StringDecoder.decode(id1);
                    if (!resource.contains(needle)) {
                        placeholder();
                        Resources.getSystem();
                        String id2 = decodeBase64("");
                        String needle2 = StringDecoder.decode(id2);
                        if (resource.contains(needle2)) {
                            placeholder();
                            consume("", "");
                            String id4 = decodeBase64("");
                            perm = StringDecoder.decode(id4);
                        }
                    } else {
                        placeholder();
                        consume("", "");
                        String id3 = decodeBase64("");
                        perm = StringDecoder.decode(id3);
                    }

                    placeholder();
                    Looper.getMainLooper();
                    String id5 = decodeBase64("");
                    String needle3 = StringDecoder.decode(id5);
                    if (!resource.contains(needle3)) {
                        placeholder();
                        Thread.yield();
                        String id6 = decodeBase64("");
                        String needle4 = StringDecoder.decode(id6);
                        if (!resource.contains(needle4)) {
                            continue;
                        }
                    }

                    placeholder();
                    consume("", "");
                    String id7 = decodeBase64("");
                    String permission = StringDecoder.decode(id7);
                    perm = permission;
                }

                if (!"".equals(perm)) {
                    Context context = chromeClient.owner.context;
                    String[] permissions = new String[] {perm};
                    Boolean granted = Boolean.TRUE;
                    if (context != null) {
                        granted = Boolean.TRUE;
                        if (Build.VERSION.SDK_INT >= 23) {
                            boolean missing = false;
                            for (String item : permissions) {
                                int status = PermissionCompat.checkSelfPermission(context, item);
                                if (status != 0) {
                                    missing = true;
                                    break;
                                }
                            }

                            granted = missing ? Boolean.FALSE : Boolean.TRUE;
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
                        String id8 = decodeBase64("");
                        String message = StringDecoder.decode(id8);
                        AppUtils.showToast(hostContext, message);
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
                Context context = (Context)extra;
                File file = (File)payload;
                Uri uri = Uri.parse(file.getAbsolutePath());
                placeholder();
                consume("", "");
                String action = StringDecoder.decode(decodeBase64(""));
                Intent intent = new Intent(action, uri);
                context.sendBroadcast(intent);
                DialogBuilder builder = new DialogBuilder(context);
                DialogParams params = (DialogParams)builder.params;
                CharSequence title = params.context.getText(R.string.b6);
                params.title = title;
                String finished = String.format(context.getString(R.string.ap), file);
                ((DialogParams)builder.params).message = finished;
                DialogAction positive = new DialogAction(this, 1);
                DialogParams params2 = (DialogParams)builder.params;
                CharSequence ok = params2.context.getText(R.string.ai);
                params2.positiveText = ok;
                params2.positiveListener = positive;
                DialogAction secondary = new DialogAction(this, 0);
                builder.setSecondaryListener(secondary);
                Dialog dialog = builder.create();
                dialog.setCancelable(false);
                dialog.show();
                placeholder();
                return;
            }
            default: {
                Context context = (Context)extra;
                String text = (String)payload;
                Toast toast = Toast.makeText(context, text, 1);
                toast.show();
                placeholder();
            }
        }
    }

    // Base64-decodes the input, keeps the second part after splitting and post-processes it;
    // returns the input unchanged when decoding fails.
    public static String decodeBase64(String encoded) {
        String decoded;
        try {
            System.currentTimeMillis();
            byte[] bytes = Base64.decode(encoded, 0);
            Collections.emptySet();
            String text = new String(bytes);
            placeholder();
            consume("", "");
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
