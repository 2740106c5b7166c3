/*
 * Answers an X5 geolocation request for one origin when its dialog button is pressed.
 */
package app.screen;

import android.content.DialogInterface;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

/** Allows the page's origin to use geolocation. */
public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final ChromeClient chromeClient;
    public final GeolocationPermissionsCallback callback;
    public final String origin;

    public PromptConfirmListener(ChromeClient chromeClient, GeolocationPermissionsCallback callback, String origin) {
        this.chromeClient = chromeClient;
        this.callback = callback;
        this.origin = origin;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The second argument grants the origin, and the third asks that the grant be retained, so
        // later requests from the same origin need not prompt again.
        callback.invoke(origin, true, true);
    }
}
