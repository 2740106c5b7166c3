/*
 * Click listener that hides the host activity's splash layout and loads its home URL, gated by the
 * app config's skip flag and a per-listener force flag. Both switch branches run the same steps,
 * so mode does not change the outcome. decodeString is a standalone helper that Base64-decodes a
 * payload, splits it on a separator, keeps the second piece and unescapes it.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import app.config.AppConfig;
import app.startup.BrowserActivity;

public final class VisibilityClickListener implements View.OnClickListener {
    public final BrowserActivity target;
    /**
     * force makes the click hide the splash even when the config allows skipping.
     */
    public final boolean force;
    public final int mode;

    public VisibilityClickListener(BrowserActivity target, boolean force, int mode) {
        this.mode = mode;
        this.target = target;
        this.force = force;
        getTag();
    }

    public static String getTag() { return "nhg6hlhao2ny";
    }

    // Base64-decodes the input, takes the part after the separator and unescapes it; returns the input on failure.
    public static String decodeString(String str) {
        String temp = "";
        try {



            SystemClock.uptimeMillis();

            byte[] result = Base64.decode(str, Base64.DEFAULT);



            String rawResource = new String(result);
            getTag();

            ignore("\u00fab\u0109", "\u00fab\u0109");

            // When the decoded text lacks this separator, index 1 throws and the catch returns the
            // input unchanged.
            String[] getResult1 = rawResource.split("\u00fab\u0109");
            System.currentTimeMillis();
            temp = getResult1[1];

        } catch (Exception e) {
            getTag();
            return str;
        }

        Runtime.getRuntime();
        getTag();
        ignore("\\'", "\\'");
        getTag();
        ignore("\'", "'");

        temp = temp.replace("\\'", "\'");

        SystemClock.uptimeMillis();
        getTag();
        ViewConfiguration.getLongPressTimeout();
        getTag();
        ignore("\n", "\n");

        temp = temp.replace("\\n", "\n");

        VelocityTracker.obtain();
        getTag();
        Parcel.obtain();
        getTag();

        SystemClock.uptimeMillis();

        // Carriage-return escapes are removed, so text with both newline and carriage-return
        // escapes ends with newlines only.
        temp = temp.replace("\\r", "");

        Resources.getSystem();
        getTag();

        return temp;
    }

    // Intentionally does nothing.
    public static void ignore(String contents, String base64) {

    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
        case 0:


            // With allowSkip false every click proceeds; with allowSkip true only a forced
            // listener does. For example, allowSkip true and force false leaves the splash visible
            // and loads nothing.
            if (!AppConfig.allowSkip || force) {
                // Hiding the splash before loading lets the web content show as soon as the home
                // URL starts loading.
                target.splashLayout.setVisibility(View.GONE);
                target.loadHomeUrl();
            }
            getTag();
            return;
        default:
            if (!AppConfig.allowSkip || force) {
                target.splashLayout.setVisibility(View.GONE);
                target.loadHomeUrl();
            }
            getTag();
            return;
        }
    }
}
