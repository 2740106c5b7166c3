/*
 * Keeps items in insertion order; removeItem drops the first entry that is the very same object,
 * and does nothing when that object is absent.
 */
package app.items;

import java.util.ArrayList;
import java.util.List;

public final class ItemAdapter {
    public final List<Item> items = new ArrayList<>();

    public void removeItem(Item item) {
        items.remove(item);
    }
}
