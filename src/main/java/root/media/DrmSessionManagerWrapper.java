/*
 * A Kotlin function object that maps any non-null MediaItem to the single DrmSessionManager given
 * at construction. invoke throws on a null item through Intrinsics.checkNotNullParameter and
 * otherwise returns the stored manager unchanged.
 */
package root.media;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionManager;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Returns the same drmSessionManager for every media item. The item is only checked, never used.
 */
public final class DrmSessionManagerWrapper extends Lambda<DrmSessionManager> implements Function1<MediaItem, DrmSessionManager> {
    public final DrmSessionManager drmSessionManager;

    @Override
    public DrmSessionManager invoke(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "it");
        return drmSessionManager;
    }

    public DrmSessionManagerWrapper(DrmSessionManager drmSessionManager) {
        // Lambda's argument is the function's arity, which is one parameter.
        super(1);
        this.drmSessionManager = drmSessionManager;
    }
}
