/*
 * Checks that RadioApplication.onCreate installs itself as the default uncaught-exception handler
 * and forwards a crash exactly once to the handler that was set before it.
 */
package cz.obrirel.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RadioApplicationTest {

    @Test
    public void uncaughtExceptionReachesTheEarlierHandlerOnce() {
        List<Throwable> seen = new ArrayList<>();
        // Saved and restored in finally so that other tests keep the original default handler.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before onCreate so the application captures it as the earlier handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            RadioApplication app = (RadioApplication) RuntimeEnvironment.getApplication();
            app.onCreate();
            assertSame(app, Thread.getDefaultUncaughtExceptionHandler());

            RuntimeException crash = new RuntimeException("crash");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertEquals(1, seen.size());
            assertSame(crash, seen.get(0));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
