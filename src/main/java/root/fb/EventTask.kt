package root.fb

import root.media.MediaModel
import root.parse.ContentItem

class EventTask(@JvmField val core: FetchTrackTask<*>, @JvmField val episode: ContentItem.Episode?) : Runnable {
    override fun run() {
        episode?.also {
            core.service.getPlayer().setMedia(MediaModel(2, it.spl, it.id, core.subscribers))
        } ?: run {
            core.service.getPlayer().load(core.info.getLink(), *core.subscribers.toTypedArray())
        }
        // Play runs on both paths, after either setting the stored episode or loading the link.
        core.service.getPlayer().play()
    }

}
