package app.task;

import app.menu.MenuBuilder;

/** Holds a menu, the view its overflow popup opens from, and that popup once shown. */
public final class MenuPresenter {
    public MenuBuilder menu;
    public Object menuView;
    public OverflowPopup overflowPopup;
    public Runnable pendingOpenTask;
}
