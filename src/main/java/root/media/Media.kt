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

    public fun findAnalyticsMeta(): AnalyticsMeta?

    public fun findTitleMeta(): TitleMeta?

    public fun findArtworkMeta(): ArtworkMeta?

    public fun findControlsMeta(): ControlsMeta?

    public fun findContentIntentMeta(): ContentIntentMeta?

    /**
     * The player's names for the finds.
     */
    public val metadata: Metadata? get() = findAnalyticsMeta()

    public val info: MediaInfo? get() = findTitleMeta()

    public val artwork: Artwork? get() = findArtworkMeta()

    public val controls: PlaybackControls? get() = findControlsMeta()

    public val contentIntentProvider: ContentIntentProvider? get() = findContentIntentMeta()

    public fun addMeta(meta: Meta)
}
