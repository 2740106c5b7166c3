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

    public Dialog create() {
        DialogParams p = params;
        AlertDialog.Builder builder = new AlertDialog.Builder(p.context).setTitle(p.title).setMessage(p.message)
                .setPositiveButton(p.positiveText, p.positiveListener);
        if (p.secondaryListener != null) {
            builder.setOnCancelListener(d -> p.secondaryListener.onClick(d, DialogInterface.BUTTON_NEGATIVE));
        }
        return builder.create();
    }
}
