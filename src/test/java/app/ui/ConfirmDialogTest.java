/*
 * Robolectric tests check that a ConfirmDialog built with only an activity ignores both back
 * presses and outside touches, while the two-argument form closes on either. They also check that
 * showError raises an alert in the activity's own window with a set title, message and icon. Each
 * test builds a fresh BrowserActivity to host its dialogs.
 */
package app.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.startup.BrowserActivity;
import wlsd.wl.R;

@RunWith(RobolectricTestRunner.class)
public class ConfirmDialogTest {
    /**
     * Shows the dialog, sends either a back press or an outside touch, and returns true only if
     * the dialog is no longer showing afterwards.
     */
    static boolean closesOn(ConfirmDialog d, boolean back) {
        d.messageHtml = "";
        d.show();
        if (back) d.onBackPressed();
        else d.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        return !d.isShowing();
    }

    @Test
    public void modalStaysCancelableCloses() {
        BrowserActivity a = Robolectric.setupActivity(BrowserActivity.class);
        assertFalse(closesOn(new ConfirmDialog(a), true));
        assertFalse(closesOn(new ConfirmDialog(a), false));
        assertTrue(closesOn(new ConfirmDialog(a, 0), true));
        assertTrue(closesOn(new ConfirmDialog(a, 0), false));
        // Shows that setting only message, without messageHtml, is enough for show to display the
        // dialog.
        ConfirmDialog plain = new ConfirmDialog(a);
        plain.message = "only the plain message";
        plain.show();
        assertTrue(plain.isShowing());
    }

    @Test
    public void showErrorAlert() {
        BrowserActivity a = Robolectric.setupActivity(BrowserActivity.class);
        ConfirmDialog.showError(a, "boom");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(d.isShowing());
        // In the activity's own window, which needs no system alert window permission.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION, d.getWindow().getAttributes().type);
        assertEquals(a.getString(R.string.au), shadowOf(d).getTitle());
        assertEquals("boom", shadowOf(d).getMessage());
        ImageView icon = d.findViewById(android.R.id.icon);
        // The icon is matched by the resource id its drawable was created from.
        assertEquals(R.drawable.bd, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
