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

    public fun findDetailMeta(): DetailMeta?

    public fun findTitleMeta(): TitleMeta?

    public fun findInfoMeta(): InfoMeta?

    public fun findExtraMeta(): ExtraMeta?

    public fun findTagMeta(): TagMeta?

    /**
     * The player's names for the finds.
     */
    public val metadata: Metadata? get() = findDetailMeta()

    public val info: MediaInfo? get() = findTitleMeta()

    public val artwork: Artwork? get() = findInfoMeta()

    public val controls: PlaybackControls? get() = findExtraMeta()

    public val contentIntentProvider: ContentIntentProvider? get() = findTagMeta()

    public fun addMeta(meta: Meta)
}
