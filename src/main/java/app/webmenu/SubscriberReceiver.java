/*
 * Collects each subscriber into an ArrayList in arrival order, keeping duplicates and nulls.
 */
package app.webmenu;

import java.util.ArrayList;
import java.util.List;

/** What Registry.dispatch hands its subscribers to: it keeps them in the order received. */
public final class SubscriberReceiver {
    public final List<Object> received = new ArrayList<>();

    public void receive(Object subscriber) {
        received.add(subscriber);
    }
}
