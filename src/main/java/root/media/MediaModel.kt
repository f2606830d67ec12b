/*
 * Media value that holds a type, a link, an optional id and a mutable list of metas, with value
 * equality and a Parcel round trip. The find methods scan the metas from the end, and addMeta
 * appends to the same list. Because equals and hashCode include that list, adding a meta changes
 * both. writeToParcel and CREATOR must keep the same field order.
 */
package root.media

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
public class MediaModel public constructor(public override val mediaType: Int, public override val mediaLink: String, public override val id: String?, public override val metas: MutableList<Meta>) : Media, Parcelable {

    public override val mimeType: String
        get() = when (mediaType) {
            // Types 1 and 2 report the HLS MIME type; every other type reports MP4.
            1, 2 -> "application/x-mpegURL"
            else -> "application/mp4"
        }

    /**
     * Copies the varargs into a new mutable list, so later addMeta calls do not touch the caller's
     * array.
     */
    public constructor(mediaType: Int, mediaLink: String, id: String?, vararg metas: Meta) : this(mediaType, mediaLink, id, metas.asList().toMutableList())

    /**
     * Routes through the vararg constructor, so the stored list is a copy of the collection.
     */
    public constructor(mediaType: Int, mediaLink: String, id: String?, metas: Collection<Meta>) : this(mediaType, mediaLink, id, *metas.toTypedArray())

    public override fun toString(): String {
        return "MediaModel(mediaType=$mediaType, mediaLink=$mediaLink, id=$id, metas=$metas)"
    }

    /**
     * Combines the same four fields that equals compares, so equal models hash alike.
     */
    public override fun hashCode(): Int = ((((mediaType * 31 + mediaLink.hashCode()) * 31 + (id?.hashCode() ?: 0)) * 31) + metas.hashCode())

    public override fun equals(other: Any?): Boolean = (this === other) || ((other is MediaModel) && (mediaType == other.mediaType) && (mediaLink == other.mediaLink) && (id == other.id) && (metas == other.metas))

    /**
     * Takes the last meta that passes the check; if that one is not an AnalyticsMeta, the result
     * is null rather than an earlier match.
     */
    public override fun findAnalyticsMeta(): AnalyticsMeta? = metas.findLast { it.isAnalytics() } as? AnalyticsMeta

    public override fun findTitleMeta(): TitleMeta? = metas.findLast { it.isShowSeries() } as? TitleMeta

    public override fun findArtworkMeta(): ArtworkMeta? = metas.findLast { it.isArtwork() } as? ArtworkMeta

    public override fun findControlsMeta(): ControlsMeta? = metas.findLast { it.isNotificationConfig() } as? ControlsMeta

    public override fun findContentIntentMeta(): ContentIntentMeta? = metas.findLast { it.isPendingOpen() } as? ContentIntentMeta

    /**
     * Appends in place, which changes equals and hashCode for this model.
     */
    public override fun addMeta(meta: Meta) {
        metas.add(meta)
    }

    public override fun describeContents(): Int {
        return 0
    }

    public override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(mediaType)
        dest.writeString(mediaLink)
        dest.writeString(id)
        // The count written ahead of the metas tells createFromParcel how many to read back.
        dest.writeInt(metas.size)
        for (meta in metas) {
            dest.writeParcelable(meta, flags)
        }
    }

    public companion object CREATOR : Parcelable.Creator<MediaModel> {
        /**
         * Arguments are evaluated left to right, matching the write order; a null link or meta
         * throws here.
         */
        public override fun createFromParcel(source: Parcel): MediaModel = MediaModel(source.readInt(), source.readString()!!, source.readString(), MutableList(source.readInt()) { source.readParcelable<Meta>(MediaModel::class.java.classLoader)!! })

        public override fun newArray(size: Int): Array<MediaModel?> = arrayOfNulls(size)
    }
}
