package root.media;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Loaded artwork bitmaps in memory, keyed by link.
 */
public final class ArtworkCache {
    private static final LruCache<String, Bitmap> bitmaps = new LruCache<>(32);

    public static Bitmap get(ArtworkData artwork) {
        String link = artwork != null ? artwork.getLink() : null;
        return link != null ? bitmaps.get(link) : null;
    }

    // A null bitmap is not stored. Returns the bitmap it was given.
    public static Bitmap put(ArtworkData artwork, Bitmap bitmap) {
        String link = artwork != null ? artwork.getLink() : null;
        if (link != null && bitmap != null) {
            bitmaps.put(link, bitmap);
        }
        return bitmap;
    }
}
