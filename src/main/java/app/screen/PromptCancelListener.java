/*
 * As a dialog button it only dismisses the dialog; the kind and chrome client it is given are kept
 * as public fields.
 */
package app.screen;

import android.content.DialogInterface;

/** Closes the geolocation prompt without allowing the origin. */
public final class PromptCancelListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final ChromeClient chromeClient;

    public PromptCancelListener(int kind, ChromeClient chromeClient) {
        this.kind = kind;
        this.chromeClient = chromeClient;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
