package root.media

import android.os.Parcelable

/**
 * A playable item: its type (1 and 2 HLS, 3 MP4), its link, the id a download is stored under,
 * and the metas that describe it.
 */
public interface Media : Parcelable {
    public val mediaType: Int
    public val mediaLink: String
    public val id: String?
    public val metas: MutableList<Meta>
    public val mimeType: String

    /**
     * The player's name for mediaType.
     */
    public val type: Int get() = mediaType

    public val metadata: Metadata?

    public val info: MediaInfo?

    public val artwork: Artwork?

    public val controls: PlaybackControls?

    public val contentIntentProvider: ContentIntentProvider?

    public fun addMeta(meta: Meta)
}
