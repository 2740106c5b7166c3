/*
 * Kind 1 shows the activity's menu popup below the view with id dm; every other kind finishes the
 * activity.
 */
package app.ui;

import android.view.View;

import app.startup.BrowserActivity;
import wlsd.wl.R;

/** The error view's buttons: 1 opens the menu popup at R.id.dm, 2 exits. */
public final class BrowserActionListener implements View.OnClickListener {
    public final BrowserActivity activity;
    public final int kind;

    public BrowserActionListener(BrowserActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        if (kind == 1) {
            // This is the popup built in BrowserActivity.onCreate, so its reload and exit items
            // work from here too.
            activity.menuPopup.showAsDropDown(activity.findViewById(R.id.dm));
        } else {
            activity.finish();
        }
    }
}
