/*
 * Checks PlayerManagement.Observable's shared behaviour through an anonymous implementation that
 * only supplies the value holder and the observer map. Adding an observer calls it at once with
 * the current value on the main looper. A setValue from a worker thread stores the value at once
 * but reaches observers only when the main looper runs, and a removed observer hears nothing more.
 */
package root.fb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerManagementTest {

    @Test
    public void observableGreetsNewObserversAndDeliversValuesOnTheMainThread() throws Exception {
        AtomicReference<String> value = new AtomicReference<>("first");
        // The observer is held by a local until the test ends, so its weak key cannot be collected
        // during the test.
        WeakHashMap<Function1<String, Unit>, Object> observers = new WeakHashMap<>();
        PlayerManagement.Observable<String> observable = new PlayerManagement.Observable<String>() {
            @Override
            public AtomicReference<String> getValue() {
                return value;
            }

            @Override
            public WeakHashMap<Function1<String, Unit>, Object> getObservers() {
                return observers;
            }
        };
        List<String> heard = new ArrayList<>();
        Function1<String, Unit> observer = v -> {
            // Each call records the value and whether it ran on the main looper.
            heard.add(v + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere"));
            return Unit.INSTANCE;
        };

        observable.addObserver(observer);
        assertEquals(Arrays.asList("first on main"), heard);

        Thread worker = new Thread(() -> observable.setValue("second"));
        worker.start();
        worker.join();
        assertEquals("second", value.get());
        assertEquals(1, heard.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first on main", "second on main"), heard);

        observable.removeObserver(observer);
        observable.setValue("third");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, heard.size());
    }
}
