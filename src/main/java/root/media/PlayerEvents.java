/*
 * Each report method asks the controller for its listeners of the Listener type and calls the
 * matching callback on each, in the order returned, passing the same metadata to all.
 */
package root.media;

/**
 * Fans the controller's start, finish and progress reports out to its listeners.
 */
public final class PlayerEvents {
    public interface Listener extends UpdateListener {
        void onStarted(Metadata metadata);

        void onFinished(Metadata metadata);

        /**
         * seconds is handed on as given, with no conversion here.
         */
        void onProgress(Metadata metadata, long seconds);
    }

    public static void reportStarted(PlayerController controller, Metadata metadata) {
        // A listener that throws ends the loop, so later listeners miss that report.
        for (Listener listener : controller.getListeners(Listener.class)) {
            listener.onStarted(metadata);
        }
    }

    public static void reportFinished(PlayerController controller, Metadata metadata) {
        for (Listener listener : controller.getListeners(Listener.class)) {
            listener.onFinished(metadata);
        }
    }

    public static void reportProgress(PlayerController controller, Metadata metadata, long seconds) {
        for (Listener listener : controller.getListeners(Listener.class)) {
            listener.onProgress(metadata, seconds);
        }
    }
}
