/*
 * Builds playback TrackItems with PlaybackModels, one for a podcast episode and one for live
 * radio, and reads back what is shown. contentIntent takes the first Payload.PendingOpen among the
 * item's metas and returns, through Robolectric's shadow, the Intent saved inside its
 * PendingIntent; an item with none fails the test.
 */
package root.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import cz.obrirel.radio.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import root.fb.PlayerManagement;
import root.media.Meta;
import root.media.Payload;
import root.parse.ContentItem;

/**
 * The items that the sheet and the notification read: title, subtitle and artwork from the metas,
 * and the content intent that opens the app on its tab.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackModelsTest {

    private static Intent contentIntent(PlayerManagement.TrackItem item) {
        for (Meta meta : item.getMetas()) {
            if (meta instanceof Payload.PendingOpen) {
                return shadowOf(((Payload.PendingOpen) meta).getPendingIntent()).getSavedIntent();
            }
        }
        throw new AssertionError("no content intent");
    }

    @Test
    public void podcastItemShowsEpisodeAndPodcastAndOpensThePodcastTab() {
        ContentItem.Episode episode = new ContentItem.Episode("e1", "Episode one", "https://spl.example/e1",
                true, new ContentItem.Podcast("p1", "Morning show"), true, 7, 90, 0);
        // The title comes from the episode name and the subtitle from its podcast's name.
        PlayerManagement.TrackItem item = PlaybackModels.buildPodcastPlayback(episode, 0, RuntimeEnvironment.getApplication());
        assertEquals("Episode one", item.getTitle());
        assertEquals("Morning show", item.getSubtitle());
        Intent open = contentIntent(item);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra(MainActivity.PENDING_OPEN_KEY, false));
    }

    @Test
    public void radioItemShowsTheSongAndTheSpeakerPhotoAndOpensTheRadioTab() {
        ContentItem.OnAir onAir = new ContentItem.OnAir(30, new ContentItem.Song("Artist", "Song", null),
                new ContentItem.Programme("Programme", false), new ContentItem.Speaker("Speaker", "", "speaker.png"));
        PlayerManagement.TrackItem item = PlaybackModels.buildRadioPlayback(
                new ContentItem.RadioLink("https://stream.example/live.m3u8"), onAir, 0, RuntimeEnvironment.getApplication());
        // For radio the song title is the title and the artist is the subtitle, not the programme.
        assertEquals("Song", item.getTitle());
        assertEquals("Artist", item.getSubtitle());
        // The speaker's relative image path is resolved, so 'speaker.png' becomes a full https
        // URL.
        assertEquals("https://radio.example/speaker.png", item.getArtwork().getLink());
        assertTrue(item.isRadio());
        // Only the podcast intent carries PENDING_OPEN_KEY; the radio intent has no such extra at
        // all.
        assertFalse(contentIntent(item).hasExtra(MainActivity.PENDING_OPEN_KEY));
    }
}
