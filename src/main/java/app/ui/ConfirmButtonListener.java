/*
 * Any kind other than 1 counts as cancel.
 */
package app.ui;

import android.content.DialogInterface;
import android.view.View;

/** A ConfirmDialog button: 0 runs the cancel listener, 1 the confirm listener; then the dialog closes. */
public final class ConfirmButtonListener implements View.OnClickListener {
    public final ConfirmDialog dialog;
    public final int kind;

    public ConfirmButtonListener(ConfirmDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        // For kind 1 with a confirm listener set, that listener gets the dialog and
        // BUTTON_POSITIVE; with no listener, the button only closes the dialog.
        DialogInterface.OnClickListener listener = kind == 1 ? dialog.confirmListener : dialog.cancelListener;
        if (listener != null) {
            listener.onClick(dialog, kind == 1 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
        }
        // Dismissal comes after the listener, so the listener still sees the dialog open.
        dialog.dismiss();
    }
}
