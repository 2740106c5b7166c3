/*
 * Only stores the callback; nothing in this class calls it, so whatever changes the mode must call
 * it.
 */
package app.menu;

/** A menu whose mode changes are told to its callback. */
public final class MenuBuilder {
    public MenuCallback callback;
}
