/*
 * Runs a stored no-argument callback on the main thread: invoking it wraps the callback in a
 * CallbackRunnable, posts that to the shared main handler and returns at once.
 */
package root.media;

import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class CallbackPoster extends Lambda<Unit> implements Function0<Unit> {
    public final Function0 action;

    @Override
    public Unit invoke() {
        Handler mainHandler = PlaybackHelper.mainHandler;
        Function0 callback = this.action;
        CallbackRunnable runnable = callback != null ? new CallbackRunnable(callback) : null;
        mainHandler.post(runnable);
        return Unit.INSTANCE;
    }

    public CallbackPoster(Function0 action) {
        super(0);
        this.action = action;
    }
}
