package root.fb

import root.media.MediaModel
import root.media.Meta
import root.parse.ContentItem

class PlayTrackTask(@JvmField val fetch: FetchTrackTask<*>, @JvmField val episode: ContentItem.Episode?) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val metas = fetch.metas as Collection<Meta>
        episode?.also {
            fetch.controller.getPlayer().setMedia(MediaModel(2, it.spl, it.id, metas))
        } ?: run {
            fetch.controller.getPlayer().load(fetch.track.link, *metas.toTypedArray())
        }
        // Play runs on both paths, after either setting the stored episode or loading the link.
        fetch.controller.getPlayer().play()
    }

}
