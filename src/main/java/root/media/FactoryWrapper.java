package root.media;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Returns the same factory for every media item. The item is only checked, never used.
 */
public final class FactoryWrapper extends Lambda<DrmSessionManager> implements Function1<MediaItem, DrmSessionManager> {
    public final DrmSessionManager factory;

    @Override
    public DrmSessionManager invoke(MediaItem o) {
        Intrinsics.checkNotNullParameter(o, "it");
        return factory;
    }

    public FactoryWrapper(DrmSessionManager factory) {
        super(1);
        this.factory = factory;
    }
}
