/*
 * Carries a single immutable int code as the whole content of the event.
 */
package app.event;

/** An event posted on the EventBus, named by its code. */
public final class CodeEvent {
    public final int code;

    public CodeEvent(int code) {
        this.code = code;
    }
}
