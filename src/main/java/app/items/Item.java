/*
 * Identifies an item by a fixed int id; equality is object identity, because equals is not
 * overridden.
 */
package app.items;

public final class Item {
    public final int id;

    public Item(int id) {
        this.id = id;
    }
}
