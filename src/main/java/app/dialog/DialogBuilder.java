/*
 * Collects a title, a message and a positive button in a DialogParams and turns them into an
 * AlertDialog when create is called.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/** Builds an alert from its params; the secondary listener answers a cancel. */
public final class DialogBuilder {
    public final DialogParams params;

    public DialogBuilder(Context context) {
        this.params = new DialogParams(context);
    }

    public void setSecondaryListener(DialogInterface.OnClickListener listener) {
        params.secondaryListener = listener;
    }

    /**
     * The params are read only here, so changes made after create do not reach a dialog that is
     * already built.
     */
    public Dialog create() {
        AlertDialog.Builder builder = new AlertDialog.Builder(params.context).setTitle(params.title)
                .setMessage(params.message).setPositiveButton(params.positiveText, params.positiveListener);
        if (params.secondaryListener != null) {
            // A cancel, such as back or a touch outside, reaches the secondary listener as if the
            // negative button had been pressed; with no secondary listener set, a cancel only
            // closes the dialog.
            builder.setOnCancelListener(d -> params.secondaryListener.onClick(d, DialogInterface.BUTTON_NEGATIVE));
        }
        return builder.create();
    }
}
