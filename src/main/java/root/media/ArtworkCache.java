package root.media;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Loaded artwork bitmaps, by artwork. A null artwork finds nothing.
 */
public final class ArtworkCache {
    public static final LruCache<Artwork, Bitmap> bitmaps = new LruCache<>(16);

    public static Bitmap get(Artwork artwork) {
        return artwork != null ? bitmaps.get(artwork) : null;
    }

    public static Bitmap getCached(Artwork artwork) {
        return get(artwork);
    }

    // A null bitmap (a failed load) is not stored.
    public static void store(Artwork artwork, Bitmap bitmap) {
        if (artwork != null && bitmap != null) {
            put(artwork, bitmap);
        }
    }

    public static void put(Artwork artwork, Bitmap bitmap) {
        bitmaps.put(artwork, bitmap);
    }
}
