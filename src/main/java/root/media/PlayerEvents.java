package root.media;

/**
 * Fans the controller's start, finish and progress reports out to its listeners.
 */
public final class PlayerEvents {
    public interface Listener extends UpdateListener {
        void onStarted(AnalyticsData metadata);

        void onFinished(AnalyticsData metadata);

        void onProgress(AnalyticsData metadata, long seconds);
    }

    public static void reportStarted(PlayerController controller, AnalyticsData metadata) {
        for (Listener listener : controller.getListeners(Listener.class)) {
            listener.onStarted(metadata);
        }
    }

    public static void reportFinished(PlayerController controller, AnalyticsData metadata) {
        for (Listener listener : controller.getListeners(Listener.class)) {
            listener.onFinished(metadata);
        }
    }

    public static void reportProgress(PlayerController controller, AnalyticsData metadata, long seconds) {
        for (Listener listener : controller.getListeners(Listener.class)) {
            listener.onProgress(metadata, seconds);
        }
    }
}
