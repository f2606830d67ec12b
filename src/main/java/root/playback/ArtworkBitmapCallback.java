/*
 * A two-argument Kotlin function bound to one RadioFragment. The artwork loader calls it with an
 * artwork and its bitmap, and it forwards both to RadioFragment.artworkBitmapCallback for that
 * fragment.
 */
package root.playback;

import android.graphics.Bitmap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import root.media.Artwork;

public final class ArtworkBitmapCallback extends FunctionReference implements Function2 {
    public ArtworkBitmapCallback(RadioFragment radioFragment) {
        super(2, radioFragment, RadioFragment.class, "artworkBitmapCallback", "artworkBitmapCallback(Lcz/obrirel/exo2/Exo2$Artwork;Landroid/graphics/Bitmap;)V", 0);
    }

    @Override
    public Unit invoke(Object artwork, Object bitmap) {
        // The arguments are cast without checks, so a value of another type throws
        // ClassCastException here.
        RadioFragment.artworkBitmapCallback((RadioFragment) this.receiver, (Artwork) artwork, (Bitmap) bitmap);
        return Unit.INSTANCE;
    }
}
