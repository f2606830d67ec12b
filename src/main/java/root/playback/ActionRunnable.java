/*
 * Adapts a no-argument Kotlin function to Runnable: each run invokes the stored action, and a null
 * return fails the null check.
 */
package root.playback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ActionRunnable implements Runnable {
    public final Function0 action;

    public ActionRunnable(Function0 action) {
        this.action = action;
    }

    public final void run() {
        Object result = action.invoke();
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
