/*
 * Gives a dialog a button that only dismisses it; the task and kind it is built with are kept as
 * public fields for whoever holds the listener.
 */
package app.actions;

import android.content.DialogInterface;

/** A button of the download-finished dialog: it closes the dialog. */
public final class DialogAction implements DialogInterface.OnClickListener {
    public final Object task;
    public final int kind;

    public DialogAction(Object task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
