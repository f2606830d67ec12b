package root.playback;

import android.graphics.Bitmap;

import cz.obrirel.radio.MainActivity;
import root.bc.Function2;
import root.cc.Lambda;
import root.media.ArtworkLoader;
import root.media.ArtworkState;
import root.tb.Unit;

public final class ArtworkCallback extends Lambda implements Function2<ArtworkState, Bitmap, Unit> {
    public final MainActivity activity;
    public final ArtworkState state;

    /**
     * The first argument is ignored, and artwork is loaded from the state captured at
     * construction. Nothing is applied when loading returns null.
     */
    public Unit invoke(ArtworkState object, Bitmap tint) {
        Bitmap loadedArtwork = ArtworkLoader.loadArtwork(state, tint);
        if (loadedArtwork != null) {
            MainActivity.applyArtwork(activity, loadedArtwork);
        }
        return Unit.INSTANCE;
    }

    public ArtworkCallback(MainActivity activity, ArtworkState state) {
        // Arity 2 matches the two parameters of Function2.
        super(2);
        this.activity = activity;
        this.state = state;
    }
}
