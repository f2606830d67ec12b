package root.media;

import static org.junit.Assert.assertEquals;

import android.content.Context;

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
        PlayerController controller = new PlayerController(new Initializer() {
            @Override
            public Context getContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public String getSessionTag() {
                return "test";
            }
        });
        List<Integer> states = new ArrayList<>();
        StateListener recorder = states::add;
        controller.addListener(recorder);
        controller.playerState.set(3);
        controller.playWhenReady.set(true);
        controller.stateRunnable.run();
        controller.stateRunnable.run();
        controller.playWhenReady.set(false);
        controller.stateRunnable.run();
        controller.playWhenReady.set(true);
        controller.stateRunnable.run();
        assertEquals(List.of(2, 3, 2), states);
        controller.release();
    }
}
