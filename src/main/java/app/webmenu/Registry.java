/*
 * Keeps subscriber lists in a HashMap under any key, and CodeEvent objects in a first-in,
 * first-out ArrayDeque. Both are sized from one capacity. nextEvent takes from the head of the
 * queue. The static dispatch walks one list in order and gives each subscriber to a
 * SubscriberReceiver.
 */
package app.webmenu;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;

import app.event.CodeEvent;

/** Subscribers by key, and events waiting to be posted. */
public final class Registry {
    public final HashMap<Object, LinkedList<Object>> listeners;
    public final ArrayDeque<CodeEvent> events;

    public Registry(int capacity) {
        listeners = new HashMap<>(capacity);
        events = new ArrayDeque<>(capacity);
    }

    /**
     * poll returns null instead of throwing once the queue is empty.
     */
    public CodeEvent nextEvent() {
        return events.poll();
    }

    public static void dispatch(LinkedList<Object> subscribers, SubscriberReceiver target) {
        for (Object subscriber : subscribers) {
            target.receive(subscriber);
        }
    }
}
