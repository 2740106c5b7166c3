/*
 * Plain holder of the values DialogBuilder reads when it builds an alert; the context is fixed at
 * construction, and every other field may stay null.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;

public final class DialogParams {
    public final Context context;
    public CharSequence title;
    public CharSequence message;
    public CharSequence positiveText;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener secondaryListener;

    public DialogParams(Context context) {
        this.context = context;
    }
}
