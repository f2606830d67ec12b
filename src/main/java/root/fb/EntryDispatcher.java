/*
 * Runs the Function1 stored as a map entry's key, passing the given argument. It does nothing when
 * the key is null and never reads the entry's value.
 */
package root.fb;

import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class EntryDispatcher implements Runnable {
    public final Map.Entry entry;
    public final Object argument;

    public EntryDispatcher(Map.Entry entry, Object arg) {
        this.entry = entry;
        this.argument = arg;
    }

    @Override
    public final void run() {
        // A non-null key that is not a Function1 throws ClassCastException here.
        Function1 callback = (Function1) this.entry.getKey();
        if (callback != null) {
            callback.invoke(this.argument);
        }
    }
}
