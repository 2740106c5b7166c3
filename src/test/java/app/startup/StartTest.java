/*
 * Checks that BrowserActivity opens on its splash, and that clicking skip hides the splash and
 * loads AppConfig.homeUrl into the web view inside x5WebView.
 */
package app.startup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.config.AppConfig;
import wlsd.wl.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashSkipLoadsHomeUrl() {
        // Set before setup, so the activity is created with kernel 1 and this home URL in place.
        AppConfig.webKernel = 1;
        AppConfig.homeUrl = "http://localhost/home";
        BrowserActivity activity = Robolectric.setupActivity(BrowserActivity.class);
        assertEquals(View.VISIBLE, activity.splashLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.decoding_view).getVisibility());

        activity.findViewById(R.id.skip).performClick();

        assertEquals(View.GONE, activity.splashLayout.getVisibility());
        assertEquals("http://localhost/home",
                shadowOf((android.webkit.WebView) activity.x5WebView.getView()).getLastLoadedUrl());
    }
}
