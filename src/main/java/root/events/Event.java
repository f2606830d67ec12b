package root.events;

/**
 * A named action: "event" with data.action in WA stats, a page view named after it in Gemius.
 */
public class Event extends StatsEvent {
    public final String actionName;

    public Event(String actionName) {
        this.actionName = actionName;
    }
}
