package root.util;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import root.fb.PlayerManagement;

/**
 * The Observable default methods in static form, for the holders in MngService that override
 * setValue, addObserver and removeObserver and call these with themselves. Each runs the
 * interface's default method on a view of the holder's value and observers, so the call does not
 * come back to the holder's override.
 */
public final class ResourceTint {

    public static <DATA> void setValue(PlayerManagement.Observable<DATA> holder, DATA value) {
        new Defaults<>(holder).setValue(value);
    }

    public static <DATA> void addObserver(PlayerManagement.Observable<DATA> holder,
            Function1<? super DATA, Unit> observer) {
        new Defaults<>(holder).addObserver(observer);
    }

    public static <DATA> void removeObserver(PlayerManagement.Observable<DATA> holder,
            Function1<? super DATA, Unit> observer) {
        new Defaults<>(holder).removeObserver(observer);
    }

    static final class Defaults<DATA> implements PlayerManagement.Observable<DATA> {
        final PlayerManagement.Observable<DATA> holder;

        Defaults(PlayerManagement.Observable<DATA> holder) {
            this.holder = holder;
        }

        @Override
        public AtomicReference<DATA> getValue() {
            return holder.getValue();
        }

        @Override
        public WeakHashMap<Function1<DATA, Unit>, Object> getObservers() {
            return holder.getObservers();
        }
    }
}
