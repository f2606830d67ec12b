package root.playback;

import android.graphics.Bitmap;

import cz.obrirel.radio.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import root.media.ArtworkLoader;
import root.media.Artwork;

public final class ArtworkCallback extends Lambda<Unit> implements Function2<Artwork, Bitmap, Unit> {
    public final MainActivity activity;
    public final Artwork artwork;

    /**
     * The first argument is ignored, and artwork is loaded from the artwork captured at
     * construction. Nothing is applied when loading returns null.
     */
    public Unit invoke(Artwork ignored, Bitmap bitmap) {
        Bitmap loadedArtwork = ArtworkLoader.loadArtwork(artwork, bitmap);
        if (loadedArtwork != null) {
            MainActivity.applyArtwork(activity, loadedArtwork);
        }
        return Unit.INSTANCE;
    }

    public ArtworkCallback(MainActivity activity, Artwork artwork) {
        // Arity 2 matches the two parameters of Function2.
        super(2);
        this.activity = activity;
        this.artwork = artwork;
    }
}
