/*
 * Drives PlayerController directly, built from an Initializer that supplies the Robolectric
 * application and a session tag. The first test sets playerState and isPlaying by hand and runs
 * stateRunnable itself, recording what the controller reports to a StateListener. The second feeds
 * onIsPlayingChanged with EventTimes and counts onStarted calls. Each test releases its controller
 * at the end.
 */
package root.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TickRunnableTest {
    /**
     * A service binds itself on "playing" and unbinds on the next state, so a settled state is
     * reported once until it changes.
     */
    @Test
    public void settledStatesAreReportedOncePerChange() {
        PlayerController controller = controller();
        List<Integer> states = new ArrayList<>();
        StateListener recorder = states::add;
        controller.addListener(recorder);
        controller.playerState.set(3);
        controller.isPlaying.set(true);
        // Two runs with nothing changed report once, and flipping isPlaying to false and back
        // reports once each, giving 2, 3, 2.
        controller.stateRunnable.run();
        controller.stateRunnable.run();
        controller.isPlaying.set(false);
        controller.stateRunnable.run();
        controller.isPlaying.set(true);
        controller.stateRunnable.run();
        assertEquals(List.of(2, 3, 2), states);
        controller.release();
    }

    /** A pause and a resume within the same item report no second start. */
    @Test
    public void resumingTheSameItemReportsNoNewStart() {
        PlayerController controller = controller();
        List<Metadata> starts = new ArrayList<>();
        PlayerEvents.Listener recorder = new PlayerEvents.Listener() {
            @Override
            public void onStarted(Metadata metadata) {
                starts.add(metadata);
            }

            @Override
            public void onFinished(Metadata metadata) {
            }

            @Override
            public void onProgress(Metadata metadata, long seconds) {
            }
        };
        controller.addListener(recorder);
        // The pause and the resume are both at window 0 and position 5000, so only the first true
        // counts as a start.
        controller.onIsPlayingChanged(at(0), true);
        controller.onIsPlayingChanged(at(5000), false);
        controller.onIsPlayingChanged(at(5000), true);
        assertEquals(1, starts.size());
        controller.release();
    }

    private static PlayerController controller() {
        return new PlayerController(new Initializer() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public String getSessionTag() {
                return "test";
            }
        });
    }

    private static AnalyticsListener.EventTime at(long positionMs) {
        // Empty timelines, window 0 and no media period; the position serves both as the event
        // position and as the current playback position.
        return new AnalyticsListener.EventTime(0, Timeline.EMPTY, 0, null, positionMs, Timeline.EMPTY, 0, null, positionMs, 0);
    }
}
