package root.media;

import android.os.Parcelable;

/**
 * A parcelable piece of information attached to a media item. Each kind sets one bit of typeFlags().
 */
public interface Meta extends Parcelable {
    int typeFlags();

    default boolean isAnalytics() {
        return (typeFlags() & 128) != 0;
    }

    default boolean isArtwork() {
        return (typeFlags() & 4) != 0;
    }

    default boolean isPendingOpen() {
        return (typeFlags() & 8) != 0;
    }

    default boolean isShowSeries() {
        return (typeFlags() & 1) != 0;
    }

    default boolean isNotificationConfig() {
        return (typeFlags() & 512) != 0;
    }
}
