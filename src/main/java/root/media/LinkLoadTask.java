package root.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kotlin.jvm.functions.Function2;

/**
 * Fetches the link, decodes the bitmap and hands it to onSuccess on the main thread, because the
 * callbacks touch views. A failure goes to onFailure, when there is one.
 */
public final class LinkLoadTask implements Runnable {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final String link;
    public final Function2 onSuccess;
    public final ArtworkData item;
    public final Function2 onFailure;

    public LinkLoadTask(String link, Function2 onSuccess, ArtworkData item, Function2 onFailure) {
        this.link = link;
        this.onSuccess = onSuccess;
        this.item = item;
        this.onFailure = onFailure;
    }

    @Override
    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    throw new IOException("No image at " + link);
                }
                mainHandler.post(() -> onSuccess.invoke(item, bitmap));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            if (onFailure != null) {
                mainHandler.post(() -> onFailure.invoke(item, e));
            }
        }
    }
}
