/*
 * Builds the browser or flashlight activity, prints its visible view tree with ids and texts, then
 * draws the decor view into a bitmap and writes it as a PNG. System properties choose the home URL
 * and the activity. For the browser the splash is skipped and the last URL is printed from
 * whichever web view the kernel uses. print walks the tree depth first and drops hidden subtrees.
 */
package app.startup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import app.config.AppConfig;
import app.flashlight.activity.FlashlightActivity;
import wlsd.wl.R;

/**
 * Starts the app under Robolectric, its host here, prints what the screen shows and saves it as a
 * PNG under target/. Run only when named: mvn -B test -Dtest=Launch [-Dhome=URL] [-Dactivity=flashlight]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        // When -Dhome is absent, the configured home URL is kept.
        AppConfig.homeUrl = System.getProperty("home", AppConfig.homeUrl);
        boolean flashlight = "flashlight".equals(System.getProperty("activity"));
        Class<? extends Activity> type = flashlight ? FlashlightActivity.class : BrowserActivity.class;
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type).create().start();
        // If resuming throws, the error is printed and the activity is still made visible, so a
        // screen can be captured anyway.
        try {
            controller.resume().visible();
        } catch (RuntimeException e) {
            System.out.println("onResume stopped: " + e);
            controller.visible();
        }
        Activity activity = controller.get();
        if (!flashlight) {
            activity.findViewById(R.id.skip).performClick();
            BrowserActivity browser = (BrowserActivity) activity;
            // Kernel 2 loads into webViewWidget; any other kernel loads into the web view inside
            // x5WebView.
            System.out.println("URL loaded: " + (AppConfig.webKernel == 2
                    ? shadowOf(browser.webViewWidget).getLastLoadedUrl()
                    : shadowOf((android.webkit.WebView) browser.x5WebView.getView()).getLastLoadedUrl()));
        }
        View root = activity.getWindow().getDecorView();
        print(root, "");
        // A root that was never laid out has a zero size, which createBitmap rejects, so each side
        // is at least 1 px.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(flashlight ? "launch-flashlight.png" : "launch.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + png);
    }

    static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print nothing here; the others print their resource entry name.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
