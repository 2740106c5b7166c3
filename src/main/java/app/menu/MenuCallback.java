/*
 * Has one method, which receives the menu itself so that one callback can serve several menus.
 */
package app.menu;

/** Told by the menu's owner when the menu changes mode (for example its overflow opens). */
public interface MenuCallback {
    void onMenuModeChange(MenuBuilder menu);
}
