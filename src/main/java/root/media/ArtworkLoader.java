package root.media;

import android.graphics.Bitmap;

import kotlin.jvm.functions.Function2;

/**
 * The artwork loading that RadioFragment and ArtworkCallback name: TaskRunner.submitOnce loads,
 * ArtworkCache keeps the result.
 */
public final class ArtworkLoader {
    public static void load(Artwork artwork, Function2 onSuccess, Function2 onFailure, int mask) {
        TaskRunner.submitOnce(artwork, onSuccess, onFailure, mask);
    }

    // Stores the loaded bitmap and returns what the cache then holds for the artwork.
    public static Bitmap loadArtwork(Artwork artwork, Bitmap bitmap) {
        ArtworkCache.store(artwork, bitmap);
        return ArtworkCache.get(artwork);
    }
}
