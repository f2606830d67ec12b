/*
 * Runs the app's main screen: four tab fragments switched by a bottom navigation bar, a strip of
 * podcast tabs, and a bottom sheet with playback controls, artwork, volume, a sleep timer and
 * sharing. onCreate binds to a service and builds the views. Once onServiceConnected receives a
 * PlayerManagement binder, listener lambdas are registered on its observable values, and these
 * drive all later updates to the strip, the sheet and its buttons. Clicks from the sheet and the
 * strip come back into onClick, which calls the player, the audio manager or the sleep timer on
 * the service. The listeners share state through the activity's fields, and onDestroy unregisters
 * them before unbinding.
 */
package cz.obrirel.radio

import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.ServiceConnection
import android.content.res.Resources
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import cz.obrirel.radio.R
import root.media.ArtworkCache
import root.media.Artwork
import root.media.TaskRunner
import root.parse.ContentItem.Podcast
import root.parse.ContentItem.RadioTagId
import root.fb.PlayerManagement
import root.fb.PlayerManagement.Availability
import root.fb.PlayerManagement.PlaybackView
import root.fb.PlayerManagement.TrackInfo
import root.fb.PlayerManagement.TrackItem
import root.fb.PlayerManagement.VolumeRange
import root.playback.ArtworkCallback
import root.playback.InfoFragment
import root.playback.ListDecoration
import root.playback.PlaybackModels
import root.playback.PlaylistFragment
import root.playback.PodcastFragment
import root.playback.RadioFragment
import root.playback.Refreshable
import root.playback.Stats
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The activity is its own ServiceConnection, click listener and seek bar listener, so the same
 * instance is passed to bindManagementService, to every sheet button, to the volume bar and to
 * each podcast tab.
 */
class MainActivity : AppCompatActivity(), ServiceConnection, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private var toolbar: Toolbar? = null
    private var podcastStrip: FlexboxLayout? = null
    /**
     * The strip tab currently marked as selected. Its tag is the (id, name) pair sent to the
     * service, and refreshPodcastStrip compares tags to keep the selection when the strip is
     * rebuilt.
     */
    var selectedPodcastView: View? = null
    private var bottomNavigation: BottomNavigationView? = null
    private var sheetBehavior: BottomSheetBehavior<View>? = null
    private val sheetCallback = SheetCallback(this)
    /**
     * Built in onCreate before sheetBehavior, which is taken from this sheet's sheetLayout.
     */
    private var playbackSheet: PlaybackSheet? = null
    /**
     * Null until onServiceConnected and again after onServiceDisconnected, so every use goes
     * through a safe call.
     */
    var playbackService: PlayerManagement? = null
    /**
     * Created once in onCreate and reused each time the sleep timer picker opens.
     */
    var sleepTimerDialog: AlertDialog? = null
    /**
     * Text for the share intent, rebuilt by metadataListener on each metadata update.
     */
    private val nowPlayingText = StringBuilder()
    /**
     * Replaced by a new dialog each time the sleep button is pressed while a timer runs.
     * timerListener writes its countdown and cancels it when the timer ends.
     */
    var cancelTimerDialog: AlertDialog? = null
    /**
     * Podcasts from whichever source availabilityListener currently observes. While this is null,
     * refreshPodcastStrip leaves the strip untouched.
     */
    private var podcasts: List<Podcast>? = null
    private var currentFeed: RadioTagId? = null
    /**
     * Last non-null item from the player. updateControls uses it to choose which control to show.
     */
    var currentTrack: TrackItem? = null

    /**
     * Null or false hides the strip with GONE, so it takes no layout space.
     */
    private val visibilityListener: (Boolean?) -> Unit = { bool ->
        val activity = this@MainActivity
        activity.podcastStrip?.visibility = (if (bool == true) View.VISIBLE else View.GONE)
    }

    /**
     * Stores the feed and rebuilds the strip, so the feed tab appears or goes with it.
     */
    private val feedListener: (RadioTagId?) -> Unit = { feed ->
        val activity = this@MainActivity
        activity.currentFeed = feed
        activity.refreshPodcastStrip()
    }

    /**
     * Mirrors the service's volume range into the sheet's seek bar. SeekBar.min exists only from
     * API 26, so older devices keep a minimum of 0. Setting progress here does not reach the audio
     * manager, because onProgressChanged acts only on user changes.
     */
    private val volumeRangeListener: (VolumeRange?) -> Unit = { range ->
        val activity = this@MainActivity
        val seekBar: SeekBar? = activity.playbackSheet?.volumeBar
        if (range != null && seekBar != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                seekBar.min = range.minVolume
            }
            seekBar.max = range.maxVolume
            seekBar.progress = range.currentVolume
        }
    }
    /**
     * Online state of the previous availability update, compared with the next one to detect a
     * change.
     */
    private val lastEnabled: AtomicBoolean = AtomicBoolean()
    // The first availability always sets up the strip's source, whatever it is.
    private val firstAvailability: AtomicBoolean = AtomicBoolean(true)

    /**
     * Rebuilds the strip's podcast source only when the online state changes. Example: the last
     * update was offline (false) and the new one is online, so wasEnabled false differs from true;
     * the strip is cleared and podcastsListener moves from the saved list to the service's live
     * list. A second online update gives true against true, and nothing happens. A null
     * availability always rebuilds and counts as offline.
     */
    private val availabilityListener: (Availability?) -> Unit = { availability ->
        val activity = this@MainActivity
        val enabled: Boolean = availability?.isOnline == true
        if (activity.firstAvailability.getAndSet(false)) {
            // Seeds the opposite of the first value, so the comparison below differs and the first
            // update always rebuilds.
            activity.lastEnabled.set(!enabled)
        }
        val wasEnabled: Boolean = activity.lastEnabled.getAndSet(enabled)
        if (availability == null || wasEnabled != availability.isOnline) {
            activity.podcastStrip?.removeAllViews()
            activity.podcastStrip?.removeAllViewsInLayout()
            // Cleared so the previous source's list is not shown again; refreshPodcastStrip does
            // nothing while this is null.
            activity.podcasts = null
            // Both sources are unsubscribed before one is subscribed. As a result,
            // podcastsListener never receives from both at once and is never registered twice.
            activity.playbackService?.podcasts?.removeObserver(activity.podcastsListener)
            activity.playbackService?.databaseHandler?.savedPodcasts?.removeObserver(activity.podcastsListener)
            if (enabled) {
                activity.playbackService?.podcasts?.addObserver(activity.podcastsListener)
            } else {
                activity.playbackService?.databaseHandler?.savedPodcasts?.addObserver(activity.podcastsListener)
            }
            // When online with no feed yet, loading radioTagId leads, through feedListener, to the
            // feed tab being added at the front of the strip.
            if (enabled && activity.currentFeed == null) {
                activity.playbackService?.radioTagId?.load()
            }
            activity.refreshPodcastStrip()
        }
    }

    /**
     * Stores the list and rebuilds the strip. The list comes from either podcasts or
     * savedPodcasts, depending on the online state.
     */
    private val podcastsListener: (List<Podcast>?) -> Unit = { podcasts ->
        val activity = this@MainActivity
        activity.podcasts = podcasts
        activity.refreshPodcastStrip()
    }

    /**
     * Updates the sheet's controls for every state. State 1 hides the sheet and puts the bottom
     * bar back at translationY 0, in case hide-on-scroll had moved it. State 2 brings a hidden
     * sheet up as collapsed but leaves a collapsed or expanded one alone. Other states only update
     * the controls.
     */
    private val playbackStateListener: (Int?) -> Unit = { value ->
        if (value != null) {
            val activity = this@MainActivity
            activity.playbackSheet?.updateControls(value, activity.currentTrack)
            if (value == 1) {
                activity.sheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
                activity.bottomNavigation?.translationY = 0f
            } else if (value == 2) {
                val sheetBehavior = activity.sheetBehavior
                if (sheetBehavior != null && sheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }
        }
    }

    /**
     * A null item is ignored and the previous currentTrack is kept. A new item expands the
     * sheet. The progress row shows only when the item is not available.
     */
    private val trackListener: (TrackItem?) -> Unit = { item ->
        if (item != null) {
            val activity = this@MainActivity
            activity.currentTrack = item
            activity.sheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
            activity.playbackSheet?.progressContainer?.visibility = if (item.isAvailable) View.GONE else View.VISIBLE
            activity.playbackSheet?.bindTrack(item)
        }
    }

    /**
     * Runs for updates from both currentTrack and currentInfo. It binds the title and subtitle,
     * shows the artwork and rebuilds the share text.
     */
    private val metadataListener: (TrackInfo?) -> Unit = { trackInfo ->
        val activity = this@MainActivity
        activity.playbackSheet?.bindTrack(trackInfo)
        val artworkSource: Artwork? = trackInfo?.artwork
        if (artworkSource == null) {
            // Without artwork, the placeholder drawable replaces any previous image.
            activity.playbackSheet?.speakerPhoto?.setImageDrawable(
                ContextCompat.getDrawable(
                    activity,
                    R.drawable.no_atrwork_drawable
                )
            )
        } else {
            // A cached bitmap is shown at once. Otherwise loading is handed to TaskRunner with an
            // ArtworkCallback for this activity, and the current image stays until then.
            val artwork: Bitmap? = ArtworkCache.getCached(artworkSource)
            if (artwork != null) {
                artwork.let { activity.setArtwork(it) }
            } else {
                TaskRunner.submitOnce(
                    artworkSource,
                    ArtworkCallback(activity, artworkSource)
                )
            }
        }
        val title: CharSequence? = trackInfo?.title
        val hasTitle = !TextUtils.isEmpty(title)
        val hasSubtitle = !TextUtils.isEmpty(trackInfo?.subtitle)
        activity.nowPlayingText.setLength(0)
        activity.nowPlayingText.append(activity.getString(R.string.now_listening, activity.getString(R.string.app_name)))
        if (hasTitle) {
            // Example: title "A" and subtitle "B" give the header, then "A", a blank line, then
            // "B". With only one of them there is no blank line, and with neither only the header
            // remains.
            activity.nowPlayingText.append(title)
        }
        if (hasTitle && hasSubtitle) {
            activity.nowPlayingText.append("\n\n")
        }
        if (hasSubtitle) {
            activity.nowPlayingText.append(trackInfo?.subtitle)
        }
    }

    /**
     * Values from 0 up show the formatted countdown on the sleep button and in an open cancel
     * dialog. Null, or anything at or below -1, clears the button and cancels the dialog. At
     * exactly 0 the countdown is still shown and the player is also stopped.
     */
    private val timerListener: (Long?) -> Unit = { remaining ->
        if (remaining != null && -1L < remaining) {
            val countdown = PlaybackModels.formatDuration(remaining)
            this@MainActivity.playbackSheet?.sleepButton?.text = countdown
            val cancelTextView: TextView? = this@MainActivity.cancelTimerDialog?.findViewById(R.id.dialog_sleep_timer_cancel)
            cancelTextView?.text = countdown
        } else {
            this@MainActivity.playbackSheet?.sleepButton?.text = null
            this@MainActivity.cancelTimerDialog?.cancel()
        }
        if (remaining != null && remaining == 0L) {
            this@MainActivity.playbackService?.player?.stop()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binding is requested before the views exist. Connection callbacks are delivered on the
        // main thread after onCreate returns, so onServiceConnected finds the sheet already built.
        PlaybackModels.bindManagementService(this, this)
        setContentView(R.layout.activity_main)
        val sheetRoot: View? = findViewById(R.id.playback_sheet_root)
        playbackSheet = PlaybackSheet(this, sheetRoot)
        val appBarLayout: AppBarLayout = findViewById(R.id.activity_main_appbar)
        val collapsingToolbarLayout: CollapsingToolbarLayout = findViewById(R.id.activity_main_collapsing_toolbar)
        toolbar = findViewById(R.id.activity_main_toolbar)
        podcastStrip = findViewById(R.id.activity_main_podcast_strip)
        bottomNavigation = findViewById(R.id.activity_main_bottom_navigation)
        findViewById<View>(R.id.activity_main_fragment_container)
        val sheetLayout: FrameLayout = playbackSheet?.sheetLayout ?: throw IllegalStateException()
        sheetBehavior = BottomSheetBehavior.from<View>(sheetLayout)
        // The sheet starts hidden; a new track or state 2 brings it up.
        sheetBehavior!!.state = BottomSheetBehavior.STATE_HIDDEN
        sheetBehavior?.addBottomSheetCallback(sheetCallback)
        // The action bar, sheetBehavior and bottomNavigation must all be set before
        // NavigationHandler is created, because the handler keeps the values it finds at that
        // moment.
        setSupportActionBar(toolbar)
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getText(R.string.sleep_timer_title))
        builder.setView(R.layout.dialog_sleep_timer)
        sleepTimerDialog = builder
            .setPositiveButton(android.R.string.ok, ::dialogClick)
            .setNegativeButton(android.R.string.cancel, ::dialogClick)
            .create()
        Stats.init(this)
        // Returns early here because playbackService is still null; the full sync happens again in
        // onServiceConnected.
        syncPlaybackSheet()
        val navigationHandler = NavigationHandler(this, bottomNavigation)
        val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
        // All four fragments are added once and hidden; afterwards only their visibility changes,
        // and switchFragment finds them in this same list.
        val fragments: List<Fragment> = navigationHandler.fragments
        for (fragment in fragments) {
            transaction.add(R.id.activity_main_fragment_container, fragment, null)
            transaction.hide(fragment)
        }
        val intent: Intent? = getIntent()
        // A true PENDING_OPEN_KEY extra opens the podcast tab (index 2 of the list) instead of the
        // radio tab (index 0).
        if (intent != null && intent.getBooleanExtra(PENDING_OPEN_KEY, false)) {
            val podcastFragment = fragments[2]
            transaction.show(podcastFragment)
            supportActionBar?.setTitle(R.string.podcast)
            bottomNavigation?.selectedItemId = R.id.mobile_navigation_podcast
            val refreshable = podcastFragment as? Refreshable
            refreshable?.refresh()
        } else {
            val radioFragment = fragments[0]
            transaction.show(radioFragment)
            val refreshable = radioFragment as? Refreshable
            refreshable?.refresh()
            val layoutParams: ViewGroup.LayoutParams? = bottomNavigation?.layoutParams
            val coordinatorParams = layoutParams as? CoordinatorLayout.LayoutParams
            // The radio tab keeps the bottom bar fixed, as switchFragment also does for it.
            coordinatorParams?.behavior = null
            supportActionBar?.setTitle(R.string.radio)
        }
        transaction.commit()
    }

    /**
     * Ignores a binder that is not a PlayerManagement. Otherwise it stores the binder, registers
     * the listeners, starts loading radioTagId, attaches the sheet's progress views to the player
     * and syncs the sheet with the values the service already holds.
     */
    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val management = service as? PlayerManagement
        if (management != null) {
            playbackService = management
            val visibility = management.isPodcastStripVisible()
            if (visibility != null) {
                visibility.addObserver(visibilityListener)
            }
            val feed = management.radioTagId
            if (feed != null) {
                feed.addObserver(feedListener)
            }
            val volumeRange = management.volume
            if (volumeRange != null) {
                volumeRange.addObserver(volumeRangeListener)
            }
            val availability = management.availability
            if (availability != null) {
                availability.addObserver(availabilityListener)
            }
            val sleepTimer = management.sleepTimer
            if (sleepTimer != null) {
                sleepTimer.addObserver(timerListener)
            }
            val player = management.player
            if (player != null) {
                player.state?.addObserver(playbackStateListener)
            }
            management.player?.currentTrack?.addObserver(trackListener)
            management.player?.currentTrack?.addObserver(metadataListener)
            management.player?.currentInfo?.addObserver(metadataListener)
            // The loaded feed arrives through feedListener, registered above.
            management.radioTagId?.load()
            management.player?.attachView(playbackSheet?.progressViews)
            management.volume?.addObserver(volumeRangeListener)
            syncPlaybackSheet()
        }
    }

    /**
     * Handles every sheet button and strip tab by view id. A null view, which refreshPodcastStrip
     * can pass for an empty strip, matches no branch.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.playback_sheet_play -> playbackService?.player?.play()
            R.id.playback_sheet_pause -> playbackService?.player?.pause()
            R.id.playback_sheet_stop -> playbackService?.player?.stop()
            R.id.playback_sheet_sleep -> {

                val timerDialog: AlertDialog? = sleepTimerDialog
                if (timerDialog != null) {
                    // The code treats -1 as "no timer running", and only -1 opens the picker. Any
                    // other value, including null, opens a new cancel dialog, whose positive
                    // button cancels the timer through dialogClick.
                    val remaining: Long? = playbackService?.sleepTimer?.value?.get()
                    if (remaining == null || remaining != -1L) {
                        val cancelBuilder: AlertDialog.Builder = AlertDialog.Builder(this)
                        cancelBuilder.setTitle(getText(android.R.string.cancel))
                        cancelBuilder.setView(R.layout.cancel_timer)
                        val cancelDialog: AlertDialog = cancelBuilder
                            .setPositiveButton(android.R.string.ok, ::dialogClick)
                            .create()
                        cancelDialog.show()
                        cancelTimerDialog = cancelDialog
                    } else {
                        timerDialog.show()
                        val recycler: RecyclerView? = timerDialog.findViewById(R.id.dialog_sleep_timer_recycler)
                        if (recycler != null) {
                            // The layout manager and adapter are replaced on each opening, so the
                            // list starts again at its first row.
                            recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
                            recycler.adapter = SleepTimerAdapter(this)
                            // The dialog and its list are reused, so the decorations are added
                            // on the first opening only.
                            if (recycler.itemDecorationCount == 0) {
                                recycler.addItemDecoration(ListDecoration.BoldSelectionDecoration(R.id.view_holder_sleep_timer_label))
                                recycler.addItemDecoration(ListDecoration.TextScaleDecoration(R.id.view_holder_sleep_timer_label))
                                recycler.addItemDecoration(ListDecoration.AlphaFadeDecoration(R.id.view_holder_sleep_timer_label))
                                recycler.addItemDecoration(ListDecoration.BottomSpacingDecoration())
                            }
                        }
                    }
                }
            }
            R.id.playback_sheet_share -> {
                val intent: Intent = Intent(Intent.ACTION_SEND)
                // The shared text is whatever metadataListener last built.
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText.toString())
                startActivity(Intent.createChooser(intent, getText(R.string.share_title)))
                Stats.onShare.log()
            }
            // Sets the music stream to 0 and lets the system show its volume UI. The volume bar
            // itself is not touched here.
            R.id.playback_sheet_mute -> PlaybackModels.getAudioManager(this)?.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI)
            R.id.view_holder_podcast -> {
                // Only one tab is activated at a time: the old one is cleared before the new one
                // is set.
                selectedPodcastView?.isActivated = false
                selectedPodcastView = view
                val selected: View? = selectedPodcastView
                if (selected != null) {
                    selected.isActivated = true
                }
                val strip: FlexboxLayout? = podcastStrip
                if (strip != null) {
                    // Every text tab is reset to black, and then the selected one is made white.
                    for (child: View in strip.children) {
                        val tab: TextView = child as? TextView ?: continue
                        tab.setTextColor(ContextCompat.getColor(this, R.color.black))
                    }
                }
                val current: TextView? = selectedPodcastView as? TextView
                current?.setTextColor(ContextCompat.getColor(this, R.color.white))
                // The tab's tag, an (id, name) pair set in refreshPodcastStrip, becomes the
                // service's selected podcast. A view whose tag is not a Pair sends null.
                playbackService?.selectedPodcast?.setValue(view?.tag as? Pair<String, String>)
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Drops the reference, so later clicks and listener calls find no service through their
        // safe calls.
        playbackService = null
    }

    /**
     * Releases what onCreate and onServiceConnected set up: the listeners, then the binding.
     * timerListener stays, as it alone stops the player when the sleep timer reaches 0.
     */
    override fun onDestroy() {
        val management: PlayerManagement? = playbackService
        management?.isPodcastStripVisible()?.removeObserver(visibilityListener)
        management?.radioTagId?.removeObserver(feedListener)
        management?.volume?.removeObserver(volumeRangeListener)
        management?.availability?.removeObserver(availabilityListener)
        management?.player?.state?.removeObserver(playbackStateListener)
        management?.player?.currentTrack?.removeObserver(trackListener)
        management?.player?.currentTrack?.removeObserver(metadataListener)
        management?.player?.currentInfo?.removeObserver(metadataListener)
        management?.podcasts?.removeObserver(podcastsListener)
        management?.databaseHandler?.savedPodcasts?.removeObserver(podcastsListener)
        unbindService(this)
        super.onDestroy()
    }

    /**
     * Only user drags change the music stream volume. Progress set in code from the volume range
     * is ignored, so updates do not loop back.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            if (seekBar == null) return
            val context: Context = seekBar.context
            val audioManager: AudioManager? = PlaybackModels.getAudioManager(context)
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

    /**
     * Wraps the bitmap in a RoundedBitmapDrawable and shows it as the speaker photo. Java callers
     * reach it through applyArtwork.
     */
    fun setArtwork(bitmap: Bitmap) {
        val resources: Resources = this.resources
        val drawable = RoundedBitmapDrawableFactory.create(resources, bitmap)
        playbackSheet?.speakerPhoto?.setImageDrawable(drawable)
    }

    /**
     * Copies the service's current volume range, metadata and control state into the sheet without
     * waiting for observer updates. It does nothing unless the sheet, the service and the behavior
     * all exist.
     */
    private fun syncPlaybackSheet() {
        val sheet: PlaybackSheet = playbackSheet ?: return
        val service: PlayerManagement? = playbackService
        if (service == null) return
        val behavior = sheetBehavior ?: return
        val volumeRange = service.volume?.value?.get()
        if (volumeRange != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                sheet.volumeBar.min = volumeRange.minVolume
            }
            sheet.volumeBar.max = volumeRange.maxVolume
            sheet.volumeBar.progress = volumeRange.currentVolume
        }
        val metadata = service.player?.currentInfo?.value?.get()
        sheet.bindTrack(metadata)
        val state = service.player?.state?.value?.get()
        if (state != null) {
            sheet.updateControls(state, currentTrack)
        }
        // While playing, the sheet is nudged up step by step so it gets noticed
        if (state == 2) {
            behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            // With a delay of a twentieth of PlaybackModels.oneSecondMillis, the sheet goes
            // collapsed, then half-expanded after one delay, then expanded after a second delay.
            val delay = PlaybackModels.oneSecondMillis / 20
            val expand: () -> Unit = {
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            PlaybackModels.mainHandler.postDelayed({
                behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
                PlaybackModels.mainHandler.postDelayed(expand, delay)
            }, delay)
        }
    }

    // Positive button: starts the picked sleep timer when none runs, otherwise cancels the running one
    private fun dialogClick(dialog: DialogInterface, which: Int) {
        val remaining: Long? = playbackService?.sleepTimer?.value?.get()
        if (which == DialogInterface.BUTTON_POSITIVE && remaining == -1L) {
            val timerDialog: AlertDialog? = sleepTimerDialog
            val recycler: RecyclerView? = timerDialog?.findViewById(R.id.dialog_sleep_timer_recycler)
            val layoutManager: LinearLayoutManager? = recycler?.layoutManager as? LinearLayoutManager
            if (recycler != null && layoutManager != null) {
                val sleepTimerValues: Array<out String> = recycler.resources.getStringArray(R.array.sleep_timer_values)
                // The picked value is the row at the top of the list, found with
                // findFirstVisibleItemPosition. Its index selects the same sleep_timer_values
                // entry that the adapter shows. Example: if that entry is "30", the timer starts
                // with 30 minutes, which is 1,800,000 ms. A position of -1 or one past the array
                // gives null, and nothing starts.
                val selected: String? = sleepTimerValues.getOrNull(layoutManager.findFirstVisibleItemPosition())
                if (selected != null) {
                    // toLong throws on an entry that is not a whole number, so the array must hold
                    // plain integers.
                    val minutes: Long = selected.toLong()
                    playbackService?.sleepTimer?.start(TimeUnit.MINUTES.toMillis(minutes))
                    return
                }
                return
            }
            return
        }
        // Reached when a timer runs or its value is null; the positive button of either dialog
        // then cancels it. The negative button never acts.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            playbackService?.sleepTimer?.cancel()
        }
    }

    /**
     * Rebuilds the strip: an optional tab for the current feed first, then one tab per podcast,
     * then the selection is restored or reset. Returns without changes when the strip or the
     * podcast list is null; an empty list still clears the strip.
     */
    private fun refreshPodcastStrip() {
        val strip: FlexboxLayout? = podcastStrip
        if (strip == null) return
        val podcasts: List<Podcast> = this.podcasts ?: return
        val feed: RadioTagId? = currentFeed
        strip.removeAllViews()
        if (feed != null) {
            val availability: Availability? = playbackService?.availability?.value?.get()
            // The feed tab, labelled with the app name, appears only while online.
            if (availability != null && availability.isOnline) {
                val tab: View = layoutInflater.inflate(R.layout.view_holder_podcast, strip, false)
                val label: TextView? = tab.findViewById(R.id.view_holder_podcast)
                label?.text = getString(R.string.app_name)
                // This tag is the value onClick sends to the service, and the value the selection
                // lookup below compares.
                tab.tag = Pair(feed.radioTagId, getText(R.string.app_name))
                strip.addView(tab)
                tab.setOnClickListener(this)
            }
        }
        for (podcast: Podcast in podcasts) {
            val tab: View = layoutInflater.inflate(R.layout.view_holder_podcast, strip, false)
            val label: TextView? = tab.findViewById(R.id.view_holder_podcast)
            label?.text = podcast.name
            tab.tag = Pair(podcast.id, podcast.name)
            strip.addView(tab)
            tab.setOnClickListener(this)
        }
        val current: View? = selectedPodcastView
        // The new tab with the selected tab's (id, name) tag stays selected.
        val kept: View? = strip.children.firstOrNull { it.tag == current?.tag }
        // When nothing was selected or the old tag is gone, the first tab is selected and onClick
        // sends its tag to the service. On an empty strip the child is null and onClick ignores
        // it.
        if (current == null || kept == null) {
            selectedPodcastView = strip.getChildAt(0)
            val first: View? = selectedPodcastView
            if (first != null) {
                first.isActivated = true
            }
            onClick(selectedPodcastView)
        } else {
            // A kept selection is marked again but is not re-sent to the service.
            selectedPodcastView = kept
            kept.isActivated = true
            (kept as? TextView)?.setTextColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * Holds the activity only weakly, so the behavior's callback list does not keep it alive. Both
     * callbacks do nothing.
     */
    class SheetCallback(activity: MainActivity) : BottomSheetBehavior.BottomSheetCallback() {
        private val activityRef: WeakReference<MainActivity> = WeakReference(activity)

        override fun onStateChanged(bottomSheet: View, newState: Int) {
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
        }
    }

    /**
     * Drives the bottom navigation: it shows the fragment for the chosen item, sets the toolbar
     * title and collapses an expanded sheet. It copies the action bar, sheet behavior and bottom
     * bar from the activity in init, so it must be built after onCreate sets them; later changes
     * to those fields are not seen.
     */
    class NavigationHandler(
        private val activity: MainActivity,
        navigationView: BottomNavigationView?
    ) : BottomNavigationView.OnNavigationItemSelectedListener, BottomNavigationView.OnNavigationItemReselectedListener {
        private val fragmentManager: FragmentManager
        private val actionBar: ActionBar?
        private val sheetBehavior: BottomSheetBehavior<View>?
        private val navView: BottomNavigationView?

        val fragments: MutableList<Fragment> = mutableListOf(
            RadioFragment(),
            PlaylistFragment(),
            PodcastFragment(),
            InfoFragment()
        )

        init {
            fragmentManager = activity.supportFragmentManager
            actionBar = activity.supportActionBar
            sheetBehavior = activity.sheetBehavior
            navView = activity.bottomNavigation
            navigationView?.setOnNavigationItemSelectedListener(this)
            navigationView?.setOnNavigationItemReselectedListener(this)
        }

        /**
         * Returns true for the four known items, so the bar marks them selected, and false for
         * anything else.
         */
        override fun onNavigationItemSelected(item: MenuItem): Boolean {
            Stats.trackTabChange(activity, item.itemId)
            switchFragment(item)
            when (item.itemId) {
                R.id.mobile_navigation_info -> {
                    actionBar?.setTitle(R.string.info)
                }
                R.id.mobile_navigation_playlist -> {
                    actionBar?.setTitle(R.string.playlist)
                }
                R.id.mobile_navigation_podcast -> {
                    actionBar?.setTitle(R.string.podcast)
                }
                R.id.mobile_navigation_radio -> {
                    actionBar?.setTitle(R.string.radio)
                }
            }
            when (item.itemId) {
                R.id.mobile_navigation_info,
                R.id.mobile_navigation_playlist,
                R.id.mobile_navigation_podcast,
                R.id.mobile_navigation_radio -> {
                    val sheetBehavior = sheetBehavior
                    if (sheetBehavior != null) {
                        // Only an expanded sheet is collapsed; a hidden or collapsed one keeps its
                        // state.
                        if (sheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                            sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                        }
                    }
                }
            }
            return when (item.itemId) {
                R.id.mobile_navigation_info,
                R.id.mobile_navigation_playlist,
                R.id.mobile_navigation_podcast,
                R.id.mobile_navigation_radio -> true

                else -> {
                    false
                }
            }
        }

        /**
         * Reselecting shows the same fragment again and calls refresh on it when it is
         * Refreshable.
         */
        override fun onNavigationItemReselected(item: MenuItem) {
            switchFragment(item)
        }

        /**
         * Shows the fragment whose class matches the item exactly and hides the others, all in one
         * transaction. An unknown item changes no fragment but still clears the bar's behavior.
         */
        fun switchFragment(item: MenuItem) {
            val itemId: Int = item.itemId
            val transaction: FragmentTransaction = fragmentManager.beginTransaction()
            val fragmentClass: Class<*>? = when (itemId) {
                R.id.mobile_navigation_info -> {
                    InfoFragment::class.java
                }
                R.id.mobile_navigation_playlist -> {
                    PlaylistFragment::class.java
                }
                R.id.mobile_navigation_podcast -> {
                    PodcastFragment::class.java
                }
                R.id.mobile_navigation_radio -> {
                    RadioFragment::class.java
                }
                else -> {
                    null
                }
            }
            if (fragmentClass != null) {
                for (fragment: Fragment in this.fragments) {
                    if (fragment.javaClass == fragmentClass) {
                        transaction.show(fragment)
                        (fragment as? Refreshable)?.refresh()
                    } else {
                        transaction.hide(fragment)
                    }
                }
            }
            // The bottom bar must exist and sit in a CoordinatorLayout, or this cast throws.
            val layoutParams = navView?.layoutParams as CoordinatorLayout.LayoutParams
            layoutParams.behavior = when (itemId) {
                // The playlist and podcast tabs let the bar hide on scroll. The other tabs get no
                // behavior, so the bar stays in place.
                R.id.mobile_navigation_playlist, R.id.mobile_navigation_podcast -> {
                    HideBottomViewOnScrollBehavior<View>()
                }
                else -> {
                    null
                }
            }
            transaction.commit()
        }
    }

    /**
     * Hands the sheet's position text, duration text and progress bar to the player as a
     * PlaybackView, through attachView in onServiceConnected.
     */
    class SheetViews(position: TextView, duration: TextView, progressBar: ProgressBar) :
        PlaybackView {
        override fun getProgressBar(): ProgressBar {
            return progressBar
        }

        override fun getPositionView(): TextView {
            return positionView
        }

        override fun getDurationView(): TextView {
            return durationView
        }

        private val positionView: TextView
        private val durationView: TextView
        private val progressBar: ProgressBar

        init {
            this.positionView = position
            this.durationView = duration
            this.progressBar = progressBar
        }
    }

    /**
     * Looks up and holds every view of the playback sheet, and routes their clicks and the volume
     * bar to the activity. Construction throws IllegalArgumentException if the root is not a
     * FrameLayout or any id is missing.
     */
    class PlaybackSheet(
        activity: MainActivity,
        sheetRoot: View?
    ) {
        val sheetLayout: FrameLayout
        val titleContainer: View
        val stickyContainer: View
        val titleView: TextView
        val subtitleView: TextView
        val speakerPhoto: ImageView
        val playbackContainer: View
        val playButton: View
        val pauseButton: View
        val stopButton: View
        val bottomView: View
        val progressContainer: View
        val progressBar: SeekBar
        val positionView: TextView
        val durationView: TextView
        val playbackPlaceholder: View
        val sleepButton: TextView
        val shareButton: TextView
        val muteButton: View
        val volumeBar: SeekBar
        val progressViews: SheetViews

        /**
         * A null track leaves the texts as they were. The title hides when it is null or empty;
         * the subtitle is set even when null.
         */
        fun bindTrack(track: TrackInfo?) {
            if (track != null) {
                titleView.text = track.title
                val text: CharSequence? = track.title
                titleView.visibility = if (text != null && text.length != 0) View.VISIBLE else View.GONE
                subtitleView.text = track.subtitle
            }
        }

        /**
         * Shows exactly one of play, pause and stop, and changes nothing for a null item. Example:
         * state 2 with an available item shows stop, state 2 with an unavailable item shows pause,
         * and any other state shows play.
         */
        fun updateControls(state: Int, item: TrackItem?) {
            if (item != null) {
                playButton.visibility = View.GONE
                pauseButton.visibility = View.GONE
                stopButton.visibility =  View.GONE
                val visible: View = if(state == 2) {
                if (item.isAvailable) stopButton else pauseButton
            } else {
                playButton
            }
                visible.visibility = View.VISIBLE
            }
        }

        init {
            sheetLayout = sheetRoot as? FrameLayout ?: throw IllegalArgumentException()
            titleContainer = requireViewById(sheetLayout, R.id.playback_sheet_title_container)
            stickyContainer = requireViewById(sheetLayout, R.id.playback_sheet_sticky_container)
            titleView = requireViewById(sheetLayout, R.id.playback_sheet_title)
            subtitleView = requireViewById(sheetLayout, R.id.playback_sheet_subtitle)
            speakerPhoto = requireViewById(sheetLayout, R.id.playback_sheet_speaker_photo)
            playbackContainer = requireViewById(sheetLayout, R.id.playback_sheet_playback_container)
            playButton = requireViewById(sheetLayout, R.id.playback_sheet_play)
            pauseButton = requireViewById(sheetLayout, R.id.playback_sheet_pause)
            stopButton = requireViewById(sheetLayout, R.id.playback_sheet_stop)
            bottomView = requireViewById(sheetLayout, R.id.playback_sheet_bottom)
            progressContainer = requireViewById(sheetLayout, R.id.playback_sheet_progress_container)
            progressBar = requireViewById(sheetLayout, R.id.playback_sheet_progress)
            positionView = requireViewById(sheetLayout, R.id.playback_sheet_position)
            durationView = requireViewById(sheetLayout, R.id.playback_sheet_duration)
            playbackPlaceholder =
                requireViewById(sheetLayout, R.id.playback_sheet_playback_placeholder)
            sleepButton = requireViewById(sheetLayout, R.id.playback_sheet_sleep)
            shareButton = requireViewById(sheetLayout, R.id.playback_sheet_share)
            muteButton = requireViewById(sheetLayout, R.id.playback_sheet_mute)
            volumeBar = requireViewById(sheetLayout, R.id.playback_sheet_volume)
            progressViews = SheetViews(positionView, durationView, progressBar)
            // If the layout uses marquee ellipsizing, the text scrolls only while the view is
            // selected.
            titleView.isSelected = true
            subtitleView.isSelected = true
            volumeBar.setOnSeekBarChangeListener(activity)
            sleepButton.setOnClickListener(activity)
            playButton.setOnClickListener(activity)
            pauseButton.setOnClickListener(activity)
            stopButton.setOnClickListener(activity)
            shareButton.setOnClickListener(activity)
            muteButton.setOnClickListener(activity)
        }

        /**
         * Throws instead of returning null, so every view field above is non-null.
         */
        private fun <T : View> requireViewById(view: View, id: Int): T {
            return view.findViewById(id) ?: throw IllegalArgumentException()
        }
    }

    companion object {
        /**
         * Boolean extra read in onCreate; true opens the podcast tab first.
         */
        const val PENDING_OPEN_KEY = "PENDING_OPEN_KEY"

        /**
         * Static entry point that forwards to setArtwork on the given activity.
         */
        @JvmStatic
        fun applyArtwork(activity: MainActivity, artwork: Bitmap) = activity.setArtwork(artwork)
    }

    /**
     * Shows the sleep_timer_values entries as rows for the picker. A row's position equals its
     * array index, which dialogClick relies on.
     */
    class SleepTimerAdapter(context: Context) :
        RecyclerView.Adapter<SleepTimerHolder>() {

        override fun getItemCount(): Int {
            // One row more than there are labels; the last row gets null text, since getOrNull
            // returns null past the end.
            return labels.size + 1
        }

        override fun onBindViewHolder(holder: SleepTimerHolder, position: Int) {
            // Uses the holder's adapter position; a position of -1 also gives null text.
            holder.labelView?.text = labels.getOrNull(holder.adapterPosition)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SleepTimerHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.view_holder_sleep_timer, parent, false)
            return SleepTimerHolder(view)
        }


        /**
         * Declared after the overrides but initialized in the constructor, so it is set before any
         * adapter call.
         */
        private val labels: Array<CharSequence> = context.resources.getTextArray(R.array.sleep_timer_values)

    }

    class SleepTimerHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        /**
         * Null if the row layout lacks the label, and onBindViewHolder then skips it.
         */
        val labelView: TextView? = itemView.findViewById(R.id.view_holder_sleep_timer_label)
    }
}
