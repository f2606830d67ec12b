/*
 * Shows a podcast's episodes in a list fed by a bound PlayerManagement service, and switches to a
 * no-internet screen when there is nothing to show. Attaching binds the service, and connecting
 * registers observers on the selected podcast, availability and saved podcasts. The availability
 * observer picks online or saved episodes as the source and moves episodesObserver onto it, and
 * that observer appends each new batch to the adapter. Taps on a row either start or delete a
 * download, or start playback. Scrolling near the end asks for more episodes, and onDetach removes
 * every observer before unbinding.
 */
package root.playback

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.obrirel.radio.R
import cz.obrirel.radio.widget.DownloadButton
import root.parse.ContentItem
import root.fb.PlayerManagement
import root.gb.DownloadProgressView
import root.gb.DownloadStateView
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Acts as its own service connection, as the click listener for every row and download button, and
 * as a Refreshable tab.
 */
class PodcastFragment : Fragment(), ServiceConnection,
        View.OnClickListener, Refreshable {

    /**
     * Shown in place of the list when offline and no saved podcast exists.
     */
    private var noInternetView: View? = null

    private var recyclerView: RecyclerView? = null

    /**
     * Stays null until onServiceConnected, so every use goes through safe calls and does nothing
     * before binding.
     */
    private var playerService: PlayerManagement? = null

    /**
     * The adapter holds only a weak reference back to this fragment.
     */
    private val adapter = PodcastAdapter(this)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        PlaybackModels.bindManagementService(context, this)
    }

    override fun onDetach() {
        playerService?.selectedPodcast?.removeObserver(resetObserver)
        playerService?.availability?.removeObserver(availabilityObserver)
        playerService?.databaseHandler?.savedPodcasts?.removeObserver(refreshVisibilityObserver)
        // episodesObserver may sit on either episode source, depending on the last availability,
        // so it is removed from both.
        playerService?.episodes?.removeObserver(episodesObserver)
        playerService?.databaseHandler?.savedEpisodes?.removeObserver(episodesObserver)
        // Pairs with the bindManagementService call in onAttach.
        requireContext().unbindService(this)
        super.onDetach()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.screen_podcast, container, false)
    }

    /**
     * Only flags the service. Any new data reaches the list through the observers registered in
     * onServiceConnected.
     */
    override fun refresh() {
        playerService?.isLoading()?.setValue(true)
        playerService?.isPodcastStripVisible()?.setValue(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val decoration = DividerItemDecoration(view.context, DividerItemDecoration.VERTICAL)
        noInternetView = view.findViewById(R.id.screen_no_internet)
        recyclerView = view.findViewById<RecyclerView>(R.id.screen_podcast_recycler)?.apply {
            layoutManager = LinearLayoutManager(view.context)
            adapter = this@PodcastFragment.adapter
            // The listener reaches the service through a weak reference to this fragment.
            addOnScrollListener(EpisodeScrollListener(this@PodcastFragment))
            addItemDecoration(decoration)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Each time the tab is shown, its views follow the availability once the transaction has
        // shown them.
        view?.post { updateViewVisibility(this) }
    }

    /**
     * A binder that is not a PlayerManagement is ignored. episodesObserver is not added here; the
     * availability observer adds it once availability reports a value.
     */
    override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
        (binder as? PlayerManagement)?.also {
            playerService = it
            it.selectedPodcast?.addObserver(resetObserver)
            it.availability?.addObserver(availabilityObserver)
            it.databaseHandler?.savedPodcasts?.addObserver(refreshVisibilityObserver)
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Empty
    }

    /**
     * The episode comes from the view's tag, set in onBindViewHolder. Views without an episode tag
     * are ignored.
     */
    override fun onClick(view: View?) {
        if (view == null) return
        val episode = view.tag as? ContentItem.Episode ?: return
        val context = view.context ?: return
        if (view.id == R.id.view_holder_podcast_episode_download) {
            // Can be -1 if the list was cleared or reloaded after the row was bound. In that case
            // no row is redrawn.
            val index = adapter.episodes.indexOf(episode)
            // A button in state 1 starts the download; any other state deletes it.
            if ((view as? DownloadStateView)?.state == 1) {
                playerService?.databaseHandler?.downloadItem(context, episode)
                if (index != -1) {
                    adapter.notifyItemRangeChanged(index, 1)
                }
            } else {
                // Deletion happens only when the service has a current availability value.
                playerService?.availability?.value?.get()?.also { availability ->
                    val enabled = availability.isOnline()
                    playerService?.databaseHandler?.deleteItem(context, episode)
                    // Update the list shortly after the download state has changed
                    view.postDelayed({
                        // Offline, the list shows saved episodes, so the deleted one is dropped
                        // from it. Online, the row stays and is only redrawn with its new download
                        // state.
                        if (!enabled) {
                            adapter.episodes.remove(episode)
                            if (index != -1) {
                                adapter.notifyItemRangeRemoved(index, 1)
                            }
                        } else {
                            if (index != -1) {
                                adapter.notifyItemRangeChanged(index, 1)
                            }
                        }
                    }, TimeUnit.SECONDS.toMillis(1) / 3)
                }
            }
        } else {
            // A tap anywhere else on the row builds a playback track in the primary color and
            // makes it the player's current track.
            val color = ContextCompat.getColor(context, R.color.radioColorPrimary)
            val track = PlaybackModels.buildPodcastPlayback(episode, color, getContext())
            playerService?.player?.currentTrack?.setValue(track)
        }
    }

    /**
     * The fragment can be null if the adapter's weak reference was cleared, which leaves the row
     * and button without a click listener.
     */
    private class EpisodeViewHolder(itemView: View, fragment: PodcastFragment?) : RecyclerView.ViewHolder(itemView) {

        val titleView = itemView.findViewById<TextView>(R.id.view_holder_podcast_episode_title)

        val subtitleView = itemView.findViewById<TextView>(R.id.view_holder_podcast_episode_subtitle)

        val downloadButton = itemView.findViewById<DownloadButton>(R.id.view_holder_podcast_episode_download)

        val timestampView = itemView.findViewById<TextView>(R.id.view_holder_podcast_episode_timestamp)

        init {
            itemView.setOnClickListener(fragment)
            downloadButton?.setOnClickListener(fragment)
        }
    }

    /**
     * Re-evaluates list versus no-internet view whenever the saved podcasts change.
     */
    private val refreshVisibilityObserver = { _: List<ContentItem.Podcast>? ->
        updateViewVisibility(this)
    }

    /**
     * Every availability change empties the list, because the episode source may change. It then
     * re-subscribes episodesObserver to the matching source.
     */
    private val availabilityObserver = { availability: PlayerManagement.Availability? ->
        adapter.episodes.clear()
        adapter.notifyDataSetChanged()
        playerService?.episodes?.removeObserver(episodesObserver)
        playerService?.databaseHandler?.savedEpisodes?.removeObserver(episodesObserver)
        // Online episodes when available, otherwise the downloaded ones
        val source = if (availability != null && availability.isOnline()) {
            // A null availability counts as offline, so saved episodes are used.
            playerService?.episodes
        } else {
            playerService?.databaseHandler?.savedEpisodes
        }
        source?.addObserver(episodesObserver)
        updateViewVisibility(this)
    }

    /**
     * Appends a batch only when at least one of its items is missing from the list. A repeated
     * batch is skipped, and an empty one is also skipped because containsAll of an empty list is
     * true. With 20 items shown and 10 new ones arriving, the range inserted is positions 20 to
     * 29.
     */
    private val episodesObserver = { collection: List<ContentItem.Episode>? ->
        if (collection != null && !adapter.episodes.containsAll(collection)) {
            val position = adapter.itemCount
            val count = collection.size
            adapter.episodes.addAll(collection)
            adapter.notifyItemRangeInserted(position, count)
        }
    }

    /**
     * A new podcast selection empties the list before its episodes arrive.
     */
    private val resetObserver = { _: Pair<String, String>? ->
        adapter.episodes.clear()
        adapter.notifyDataSetChanged()
    }

    /**
     * Holds the fragment weakly so the listener does not keep a destroyed fragment alive.
     */
    private class EpisodeScrollListener(fragment: PodcastFragment) : RecyclerView.OnScrollListener() {

        private val fragmentRef = WeakReference(fragment)

        // Requests more episodes when only a few remain below the last visible one
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
            val service = fragmentRef.get()?.playerService ?: return
            val count = layoutManager.itemCount
            val lastVisible = layoutManager.findLastCompletelyVisibleItemPosition()
            // With 40 items and the last fully visible at 30, 10 remain, which is under 15, so
            // more are requested. When no item is fully visible, the position is -1 and remaining
            // becomes count + 1.
            val remaining = count - lastVisible
            val availability = service.availability?.value?.get()
            if (availability != null && availability.isOnline() && remaining < LOAD_MORE_THRESHOLD) {
                // Fires on every scroll state change that meets the condition, so the same request
                // can be sent more than once.
                service.episodes?.accept(service.selectedPodcast?.value?.get())
            }
        }
    }

    private class PodcastAdapter(fragment: PodcastFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val fragmentRef = WeakReference(fragment)

        /**
         * Changed directly by the fragment's observers and click handler, which make their own
         * notify calls.
         */
        val episodes = mutableListOf<ContentItem.Episode>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_holder_podcast_episode, parent, false)
            return EpisodeViewHolder(view, fragmentRef.get())
        }

        override fun getItemCount(): Int {
            return episodes.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, index: Int) {
            (holder as EpisodeViewHolder).also { viewHolder ->
                val episode = episodes.getOrNull(viewHolder.adapterPosition)
                if (episode != null) {
                    viewHolder.titleView?.text = episode.name
                    viewHolder.subtitleView?.text = episode.originTag.name
                    viewHolder.itemView.tag = episode
                    viewHolder.downloadButton?.tag = episode
                    // Episode durations and epochs are in seconds and are converted to
                    // milliseconds before formatting.
                    val duration = PlaybackModels.formatDuration(TimeUnit.SECONDS.toMillis(episode.duration))
                    val resources = viewHolder.itemView.resources
                    val date = PlaybackModels.dateFormat.format(TimeUnit.SECONDS.toMillis(episode.epoch))
                    viewHolder.timestampView?.text = resources.getString(R.string.podcast_episode_timestamp, date, duration)
                    fragmentRef.get()?.playerService?.databaseHandler?.downloadTracker?.also {
                        // The same button is registered as both the state view and the progress
                        // view, so the casts require DownloadButton to be both types.
                        it.addStateView(episode, viewHolder.downloadButton as DownloadStateView)
                        it.addProgressView(episode, viewHolder.downloadButton as DownloadProgressView)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Does nothing unless the fragment is attached and its view is laid out, attached to a
         * window and VISIBLE. This is why onHiddenChanged posts the call.
         */
        fun updateViewVisibility(fragment: PodcastFragment) {
            val view = fragment.view
            val visible = fragment.host != null
                    && fragment.isAdded
                    && !fragment.isDetached
                    && view != null
                    && view.windowToken != null
                    && view.visibility == View.VISIBLE
            if (visible) {
                val service = fragment.playerService ?: return
                // A missing availability value counts as offline.
                val enabled = service.availability?.value?.get()?.isOnline() ?: false
                val episodes = service.databaseHandler?.savedPodcasts?.value?.get()
                val hasEpisodes = episodes != null && episodes.isNotEmpty()
                // The list and podcast strip are shown when online or when at least one saved
                // podcast exists. Otherwise the no-internet view replaces them.
                if (enabled || hasEpisodes) {
                    fragment.noInternetView?.visibility = View.GONE
                    fragment.recyclerView?.visibility = View.VISIBLE
                    fragment.playerService?.isPodcastStripVisible()?.setValue(true)
                } else {
                    fragment.recyclerView?.visibility = View.GONE
                    fragment.noInternetView?.visibility = View.VISIBLE
                    fragment.playerService?.isPodcastStripVisible()?.setValue(false)
                }
            }
        }

        /**
         * Number of items left below the last fully visible one at which more episodes are
         * requested.
         */
        const val LOAD_MORE_THRESHOLD = 15

    }
}
