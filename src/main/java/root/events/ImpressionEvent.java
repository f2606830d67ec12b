package root.events;

/**
 * A view being shown; it becomes the current impression.
 */
public class ImpressionEvent extends StatsEvent {
    public final String view;
    public final String url;

    public ImpressionEvent(String view, String url) {
        this.view = view;
        this.url = url;
    }
}
