/*
 * Pairs a set of pending item ids with an owner that reaches the adapter; because the ids are kept
 * in a set, adding the same id twice stores it once.
 */
package app.items;

import java.util.HashSet;
import java.util.Set;

/** Holds the ids of items waiting to be removed from its owner's adapter. */
public final class ItemHolder {
    public final Owner owner;
    public final Set<Integer> pendingIds = new HashSet<>();

    public ItemHolder(Owner owner) {
        this.owner = owner;
    }

    public static final class Owner {
        public final ItemAdapter adapter;

        public Owner(ItemAdapter adapter) {
            this.adapter = adapter;
        }
    }
}
