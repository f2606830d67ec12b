/*
 * Adapts a Kotlin Function0 to Runnable; each run invokes it and discards its result.
 */
package root.media;

import kotlin.jvm.functions.Function0;

public final class CallbackRunnable implements Runnable {
    public final Function0 action;

    public CallbackRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.invoke();
    }
}
