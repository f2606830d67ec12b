/*
 * Adapts a Kotlin no-argument function to Runnable; run calls it and discards the result.
 */
package root.playback;

import kotlin.jvm.functions.Function0;

public final class InvokeRunnable implements Runnable {
    public final Function0 callback;

    public InvokeRunnable(Function0 callback) {
        this.callback = callback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.callback.invoke();
    }
}
