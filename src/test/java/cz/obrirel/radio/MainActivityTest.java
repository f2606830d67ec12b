/*
 * Drives MainActivity through Robolectric with the launcher intent and no bound service, then
 * checks which fragment is visible, the action bar title, the selected navigation item, the bottom
 * sheet and bottom bar behavior on tab switches, the intents started by the Info buttons and
 * share, and the no-internet views. Each test calls start, changes tabs with setSelectedItemId
 * followed by idle so that the switch's posted work runs, and then asserts through shown, title
 * and navigation.
 */
package cz.obrirel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import root.playback.InfoFragment;
import root.playback.PlaylistFragment;
import root.playback.PodcastFragment;
import root.playback.RadioFragment;

/**
 * The main screen as the launcher starts it. No MngService is bound yet, so every tab shows the
 * state it has before data comes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() takes the activity through create, start and resume. The idle that follows runs work
     * posted during those steps before any test inspects fragments or views.
     */
    private static MainActivity start(boolean podcast) {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Only the podcast case puts the extra on the intent. Without it the activity opens on the
        // radio tab, as the first test asserts.
        if (podcast) {
            launch.putExtra(MainActivity.PENDING_OPEN_KEY, true);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        idle();
        return activity;
    }

    /**
     * Advances the paused main looper's clock by one second and runs every message due within that
     * window, delayed ones included.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Returns the only fragment that is not hidden, or null when every fragment is hidden. The
     * assertNull fails as soon as a second visible fragment turns up, so every caller also checks
     * that exactly one tab shows.
     */
    private static Fragment shown(MainActivity activity) {
        Fragment shown = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (!fragment.isHidden()) {
                assertNull("one tab shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /**
     * String.valueOf turns a null title into the text "null" instead of throwing, so a missing
     * title fails as a plain mismatch.
     */
    private static String title(MainActivity activity) {
        return String.valueOf(activity.getSupportActionBar().getTitle());
    }

    private static BottomNavigationView navigation(MainActivity activity) {
        return activity.findViewById(R.id.activity_main_bottom_navigation);
    }

    @Test
    public void opensOnRadioOrOnPodcastsFromTheNotification() {
        MainActivity activity = start(false);
        // Four fragments already exist right after start, and the radio fragment is the only one
        // not hidden.
        assertEquals(4, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(activity) instanceof RadioFragment);
        assertEquals("Radio", title(activity));
        assertEquals(R.id.mobile_navigation_radio, navigation(activity).getSelectedItemId());

        // Builds a second activity in the same test. The pending-open extra makes this one open on
        // the podcast tab.
        activity = start(true);
        assertTrue(shown(activity) instanceof PodcastFragment);
        assertEquals("Podcasts", title(activity));
        assertEquals(R.id.mobile_navigation_podcast, navigation(activity).getSelectedItemId());
    }

    @Test
    public void tabSwitchSetsTitleCollapsesTheSheetAndHidesTheBarOnScrollOnlyForLists() {
        MainActivity activity = start(false);
        // The sheet is expanded first so that the later tab switch can be shown to collapse it.
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(activity.findViewById(R.id.playback_sheet_root));
        sheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        idle();
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.getState());
        // These params are kept across both switches. They show that the bar gets a hide-on-scroll
        // behavior for the playlist list and loses it for Info.
        CoordinatorLayout.LayoutParams bar = (CoordinatorLayout.LayoutParams) navigation(activity).getLayoutParams();

        navigation(activity).setSelectedItemId(R.id.mobile_navigation_playlist);
        idle();
        assertTrue(shown(activity) instanceof PlaylistFragment);
        assertEquals("Playlist", title(activity));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheet.getState());
        assertTrue(bar.getBehavior() instanceof HideBottomViewOnScrollBehavior);

        navigation(activity).setSelectedItemId(R.id.mobile_navigation_info);
        idle();
        assertTrue(shown(activity) instanceof InfoFragment);
        assertEquals("Info", title(activity));
        assertNull(bar.getBehavior());
    }

    @Test
    public void infoButtonsStartTheirIntents() {
        MainActivity activity = start(false);
        navigation(activity).setSelectedItemId(R.id.mobile_navigation_info);
        idle();
        String phone = activity.getString(R.string.screen_info_phone_link);
        // Holds the expected action and data string for each button, in the same order as the
        // buttons array. The phone and SMS rows share one string resource and differ only in the
        // tel: or smsto: scheme.
        String[][] expected = {
            {Intent.ACTION_DIAL, "tel:" + phone},
            {Intent.ACTION_SENDTO, "smsto:" + phone},
            {Intent.ACTION_VIEW, activity.getString(R.string.screen_info_web_link)},
            {Intent.ACTION_VIEW, activity.getString(R.string.screen_info_facebook_link)},
            {Intent.ACTION_VIEW, activity.getString(R.string.screen_info_privacy_policy_link)},
        };
        int[] buttons = {R.id.screen_info_phone, R.id.screen_info_sms, R.id.screen_info_web,
            R.id.screen_info_fb, R.id.screen_info_privacy_policy};
        // getNextStartedActivity takes started intents one at a time, so each one is checked right
        // after its click. A button that started nothing, or started two, would break the pairing
        // and fail.
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(expected[i][0], started.getAction());
            assertEquals(expected[i][1], started.getDataString());
        }
        activity.findViewById(R.id.screen_info_feedback).performClick();
        Intent feedback = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Feedback is an explicit component intent. It is checked by class name and by the theme
        // extra, where 0 is the value when the extra is absent.
        assertEquals("cz.obrirel.feedback.FeedbackActivity", feedback.getComponent().getClassName());
        assertEquals(R.style.Theme_AppRadio, feedback.getIntExtra("theme", 0));
    }

    @Test
    public void shareStartsTheChooserWithTheNowPlayingText() {
        MainActivity activity = start(false);
        activity.findViewById(R.id.playback_sheet_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share", String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        // The chooser carries the actual send intent inside its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // No metadata has come without the service, so the now-playing text is still empty.
        assertEquals("", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void everyTabShowsNoInternetBeforeDataComes() {
        MainActivity activity = start(false);
        // tabs and content are parallel arrays. Info is left out because only these three tabs are
        // expected to show the no-internet view.
        int[] tabs = {R.id.mobile_navigation_radio, R.id.mobile_navigation_playlist, R.id.mobile_navigation_podcast};
        int[] content = {R.id.screen_radio, R.id.screen_playlist_recycler, R.id.screen_podcast_recycler};
        for (int i = 0; i < tabs.length; i++) {
            navigation(activity).setSelectedItemId(tabs[i]);
            idle();
            // requireView throws if the visible fragment has no view, and a null result from shown
            // would fail here too.
            View tab = shown(activity).requireView();
            assertTrue(tab.findViewById(R.id.screen_no_internet).isShown());
            assertFalse(tab.findViewById(content[i]).isShown());
        }
    }
}
