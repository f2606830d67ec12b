package root.fb

import root.media.MediaModel
import root.media.Meta
import root.parse.ContentItem

class PlayTrackTask(@JvmField val core: FetchTrackTask<*>, @JvmField val episode: ContentItem.Episode?) : Runnable {
    override fun run() {
        @Suppress("UNCHECKED_CAST")
        val metas = core.subscribers as Collection<Meta>
        episode?.also {
            core.service.getPlayer().setMedia(MediaModel(2, it.spl, it.id, metas))
        } ?: run {
            core.service.getPlayer().load(core.info.link, *metas.toTypedArray())
        }
        // Play runs on both paths, after either setting the stored episode or loading the link.
        core.service.getPlayer().play()
    }

}
