package root.playback;

import android.content.Context;
import android.content.ServiceConnection;

import root.fb.PlayerManagement;
import root.media.Artwork;
import root.parse.ContentItem;

/**
 * RadioFragment's name for the PlaybackModels helpers that it calls.
 */
final class RadioUtils {
    static CharSequence formatTitle(ContentItem.Song song) {
        return PlaybackModels.songFormat(song);
    }

    static Artwork getArtwork(ContentItem.Speaker speaker) {
        return PlaybackModels.artwork(speaker);
    }

    static void bindManagementService(Context context, ServiceConnection conn) {
        PlaybackModels.bindManagementService(context, conn);
    }

    static PlayerManagement.TrackItem createTrackItem(ContentItem.RadioLink link, ContentItem.OnAir item, int color, Context context) {
        return PlaybackModels.buildRadioPlayback(link, item, color, context);
    }
}
