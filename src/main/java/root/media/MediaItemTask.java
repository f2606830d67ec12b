/*
 * A Runnable that first sets the controller's startPosition to PlaybackHelper.unsetTime and then
 * passes mediaItem to controller.player.setMediaItem, so no earlier start position stays set for
 * the new item.
 */
package root.media;

import com.google.android.exoplayer2.MediaItem;

/**
 * Gives the player its new item on the main thread.
 */
public final class MediaItemTask implements Runnable {
    public final PlayerController controller;
    public final MediaItem mediaItem;

    public MediaItemTask(PlayerController controller, MediaItem mediaItem) {
        this.controller = controller;
        this.mediaItem = mediaItem;
    }

    @Override
    public void run() {
        controller.startPosition.set(PlaybackHelper.unsetTime);
        controller.player.setMediaItem(mediaItem);
    }
}
