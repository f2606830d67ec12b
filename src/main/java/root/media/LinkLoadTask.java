package root.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import kotlin.jvm.functions.Function2;

/**
 * Fetches the artwork at link and decodes it. onSuccess gets the artwork and the bitmap on the main
 * thread; a failed fetch or decode goes to onFailure there, when one is given.
 */
public final class LinkLoadTask implements Runnable {
    public final String link;
    public final Function2 onSuccess;
    public final Artwork artwork;
    public final Function2 onFailure;

    public LinkLoadTask(String link, Function2 onSuccess, Artwork artwork, Function2 onFailure) {
        this.link = link;
        this.onSuccess = onSuccess;
        this.artwork = artwork;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        try (InputStream stream = new URL(link).openStream()) {
            Bitmap bitmap = BitmapFactory.decodeStream(stream);
            if (bitmap == null) {
                throw new IOException("Not an image: " + link);
            }
            PlaybackHelper.mainHandler.post(() -> onSuccess.invoke(artwork, bitmap));
        } catch (IOException e) {
            if (onFailure != null) {
                PlaybackHelper.mainHandler.post(() -> onFailure.invoke(artwork, e));
            }
        }
    }
}
