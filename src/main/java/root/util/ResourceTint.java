package root.util;

import java.util.ArrayList;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import root.fb.EntryDispatcher;
import root.fb.PlayerManagement;
import root.playback.PlaybackModels;

/**
 * The bodies of PlayerManagement.Observable's default methods, which the holders that override
 * them call too.
 */
public final class ResourceTint {

    /**
     * Stores the value, then posts it to every observer on the main thread, because values come
     * from HTTP and database threads while observers touch views.
     */
    public static <DATA> void setValue(PlayerManagement.Observable<DATA> observable, DATA data) {
        observable.getValue().set(data);
        for (Map.Entry<Function1<DATA, Unit>, Object> entry : new ArrayList<>(observable.getObservers().entrySet())) {
            PlaybackModels.mainHandler.post(new EntryDispatcher(entry, data));
        }
    }

    /**
     * A new observer hears the current value at once.
     */
    @SuppressWarnings("unchecked")
    public static <DATA> void addObserver(PlayerManagement.Observable<DATA> observable, Function1<? super DATA, Unit> observer) {
        observable.getObservers().put((Function1<DATA, Unit>) observer, null);
        observer.invoke(observable.getValue().get());
    }

    public static <DATA> void removeObserver(PlayerManagement.Observable<DATA> observable, Function1<? super DATA, Unit> observer) {
        observable.getObservers().remove(observer);
    }
}
