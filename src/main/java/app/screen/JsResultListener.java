/*
 * Settles a page's JavaScript dialog for either the system web view or the X5 web view. The result
 * is kept as Object, and its runtime type decides which API receives the answer.
 */
package app.screen;

import android.content.DialogInterface;

/** Answers a page's JS dialog: kinds 1 and 3 confirm, 0 and 2 cancel. */
public final class JsResultListener implements DialogInterface.OnClickListener {
    public final Object result;
    public final int kind;

    public JsResultListener(android.webkit.JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    public JsResultListener(com.tencent.smtt.export.external.interfaces.JsResult result, int kind) {
        this.result = result;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The button pressed is ignored and only kind decides: kind 1 confirms and kind 2 cancels,
        // whichever button calls this listener.
        boolean confirm = kind == 1 || kind == 3;
        if (result instanceof android.webkit.JsResult) {
            android.webkit.JsResult js = (android.webkit.JsResult) result;
            if (confirm) js.confirm(); else js.cancel();
        } else {
            com.tencent.smtt.export.external.interfaces.JsResult js = (com.tencent.smtt.export.external.interfaces.JsResult) result;
            if (confirm) js.confirm(); else js.cancel();
        }
    }
}
