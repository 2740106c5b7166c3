package app.task;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

/** The overflow menu's popup, shown under its anchor view. */
public final class OverflowPopup extends PopupWindow {
    public View anchorView;

    public OverflowPopup(Context context) {
        super(context);
    }

    public void showPopup(int x, int y, boolean useOffsets, boolean showTitle) {
        showAsDropDown(anchorView, x, y);
    }
}
