/*
 * Plain holder of the menu, the anchor view, the overflow popup once shown and a pending open
 * task; it has no behaviour of its own.
 */
package app.task;

import android.view.View;

import app.menu.MenuBuilder;

/** Holds a menu, the view its overflow popup opens from, and that popup once shown. */
public final class MenuPresenter {
    public MenuBuilder menu;
    public View menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpenTask;
}
