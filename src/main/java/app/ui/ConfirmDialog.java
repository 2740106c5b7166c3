/*
 * Builds a confirm dialog with a plain message, an HTML text block and cancel and confirm buttons,
 * all read from public fields that onCreate uses when the dialog is first shown, so callers must
 * set them before calling show. Both constructors size the window to a dimension resource width
 * and a wrap-content height. They differ only in whether back presses and outside touches may
 * close it. Any setup failure is reported through showError as a separate alert. show refuses to
 * run for a finishing or destroyed activity, and dismiss swallows exceptions.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import wlsd.wl.R;

public final class ConfirmDialog extends Dialog {
    public final Context context;
    /**
     * These defaults of 0 and 300 survive only if the constructor throws before replacing them,
     * and then they reach the content layout params in onCreate.
     */
    public int width = 0;
    public int height = 300;

    public CharSequence message    = null;
    public String messageHtml      = null;
    public String confirmText      = null;
    public String cancelText       = null;
    public DialogInterface.OnClickListener confirmListener = null;
    public DialogInterface.OnClickListener cancelListener = null;


    public ConfirmDialog(Context context) {
        super(context, R.style.ij);
        this.context = context;
        try {

            context.getResources();
            Window window = getWindow();
            width = context.getResources().getDimensionPixelSize(R.dimen.cc);
            // WRAP_CONTENT lets the window grow with its content, and the same width and height
            // are reused for the content view in onCreate.
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = width;
            wl.height = height;
            window.setAttributes(wl);


            // With both off, only the two buttons can close the dialog.
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } catch (Exception e) {
            showError(context, e.getLocalizedMessage());
        }
    }

    public ConfirmDialog(Context context, int type) {
        super(context, R.style.ij);
        this.context = context;
        try {

            context.getResources();
            Window window = getWindow();
            width = context.getResources().getDimensionPixelSize(R.dimen.cc);
            height = ViewGroup.LayoutParams.WRAP_CONTENT;
            WindowManager.LayoutParams wl = window.getAttributes();
            wl.width = width;
            wl.height = height;
            window.setAttributes(wl);


            // This variant can be closed by the back key or by touching outside, so a cancel
            // listener may never run.
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        } catch (Exception e) {
            showError(context, e.getLocalizedMessage());
        }
    }

    public static void showError(Context context, String message) {
        // With no context there is nothing to build an alert from, so the error is silently
        // dropped.
        if (context == null) {
            return;
        }
        AlertDialog.Builder b = new AlertDialog.Builder(context);
        b.setTitle(context.getString(R.string.au))
        .setMessage(message)
        .setIcon(R.drawable.bd)
        .setPositiveButton(
            context.getString(R.string.ak), new DismissClickListener()
        );
        AlertDialog dialog = b.create();
        // An activity shows the alert in its own window; any other context needs this window
        // type, and with it the system alert window permission, before it can be shown.
        if (!(context instanceof Activity)) {
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    public final void dismiss() {
        // An exception from super.dismiss is caught and ignored, so dismissing from a listener or
        // twice does not crash the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        View contentView = View.inflate(context, R.layout.ad, null);
        TextView cancelView = contentView.findViewById(R.id.d1);
        TextView messageView = contentView.findViewById(R.id.e8);
        TextView confirmView = contentView.findViewById(R.id.e0);
        ((TextView) contentView.findViewById(R.id.d2)).setText(Html.fromHtml(messageHtml == null ? "" : messageHtml));
        messageView.setText(message);
        // cancelView gets the cancel text and listener code 0, confirmView the confirm text and code 1.
        cancelView.setOnClickListener(
                new ConfirmButtonListener(this, 0));
        confirmView.setOnClickListener(
                new ConfirmButtonListener(this, 1));

        cancelView.setText(cancelText);
        confirmView.setText(confirmText);

        // The view is added with the width and height chosen in the constructor, not with the
        // inflated layout's own size.
        addContentView(contentView,
                new ViewGroup.LayoutParams(width, height));
    }

    @Override
    public final void show() {
        // The context is cast to Activity, and show returns without displaying when that activity
        // is finishing or destroyed, since a dialog cannot attach to a window that is going away.
        Activity a = (Activity)context;
        if (a != null) {
            if (a.isFinishing()) {
                return;
            }
            if (a.isDestroyed()) {
                return;
            }
        }
        super.show();
    }

}
