/*
 * A wrap-content popup whose content is a new, empty ListView.
 */
package app.task;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

/** The overflow menu's popup (a list), shown under its anchor view. */
public final class OverflowPopup extends PopupWindow {
    public View anchorView;

    public OverflowPopup(Context context) {
        super(new ListView(context), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Only x and y are used, as offsets from anchorView, which must be set before this call; the
     * two flags have no effect.
     */
    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        showAsDropDown(anchorView, x, y);
    }
}
