package root.playback;

/**
 * The interface for screens that can refresh their state.
 */
public interface Refreshable {
    /**
     * Shown implementations do nothing here until their playback service is bound.
     */
    void refresh();
}
