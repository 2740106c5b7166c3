/*
 * Each button gets its own instance with a fixed kind. Kind 2 opens the system document picker for
 * images with request code 100, the only code FlashlightActivity acts on. Any other kind sets
 * flashOn to whether kind is 0, then calls toggleFlash.
 */
package listener;

import android.content.Intent;
import android.view.View;

import app.flashlight.activity.FlashlightActivity;

/** The flashlight screen's buttons: 0 flash on, 1 flash off, 2 pick an image to scan (request 100). */
public final class ViewClickListener implements View.OnClickListener {
    public final FlashlightActivity activity;
    public final int kind;

    public ViewClickListener(FlashlightActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 2) {
            activity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE), 100);
            return;
        }
        // Any kind other than 0 or 2 turns the flash off, just as 1 does.
        activity.flashOn = kind == 0;
        activity.toggleFlash();
    }
}
