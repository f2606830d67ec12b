package root.playback;

import android.graphics.Bitmap;

import cz.obrirel.radio.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import root.media.ArtworkCache;
import root.media.ArtworkData;

public final class ArtworkCallback extends Lambda implements Function2<ArtworkData, Bitmap, Unit> {
    public final MainActivity activity;
    public final ArtworkData state;

    /**
     * The first argument is ignored, and artwork is loaded from the state captured at
     * construction. Nothing is applied when loading returns null.
     */
    public Unit invoke(ArtworkData object, Bitmap tint) {
        Bitmap loadedArtwork = ArtworkCache.put(state, tint);
        if (loadedArtwork != null) {
            activity.setArtwork(loadedArtwork);
        }
        return Unit.INSTANCE;
    }

    public ArtworkCallback(MainActivity activity, ArtworkData state) {
        // Arity 2 matches the two parameters of Function2.
        super(2);
        this.activity = activity;
        this.state = state;
    }
}
