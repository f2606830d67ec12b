package root.fb

import root.media.MediaModel
import root.parse.ContentItem

class EventTask(@JvmField val core: FetchTrackTask, @JvmField val episode: ContentItem.Episode?) : Runnable {
    override fun run() {
        episode?.also {
            core.service.tracker().track(MediaModel(2, it.spl, it.id, core.subscribers))
        } ?: run {
            core.service.tracker().save(core.info.key(), *core.subscribers.toTypedArray())
        }
        // Flush runs on both paths, after either tracking the episode or saving by key.
        core.service.tracker().flush()
    }

}
