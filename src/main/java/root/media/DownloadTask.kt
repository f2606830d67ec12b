/*
 * Runnable that, when run, hands its link, the shared mediaItemProvider, its callback and its
 * metas as an array to loadMedia.
 */
package root.media

public class DownloadTask public constructor(
    public val source: root.jb.MediaLink,
    public val callback: (com.google.android.exoplayer2.MediaItem) -> Unit,
    public val metas: Collection<Meta>
) : Runnable {

    public override fun run() {
        loadMedia(source, mediaItemProvider, callback, null, *metas.toTypedArray())
    }
}
