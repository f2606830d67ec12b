package root.media;

import kotlin.jvm.functions.Function2;

/**
 * Loads artwork bitmaps through TaskRunner, once per link.
 */
public final class ArtworkLoader {
    public static void load(Artwork artwork, Function2 onSuccess, Function2 onFailure, int defaults) {
        TaskRunner.submitOnce(artwork, onSuccess, onFailure, defaults);
    }
}
