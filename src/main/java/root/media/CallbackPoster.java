package root.media;

import android.os.Handler;

/**
 * Posts a CallbackRunnable wrapping action to the main handler. setMedia() calls this from the
 * executor to move the action onto the main thread.
 */
public final class CallbackPoster extends root.cc.k implements root.bc.a<root.tb.l> {
    public final root.bc.a action;

    @Override
    public Object b() {
        Handler mainHandler = PlaybackHelper.mainHandler;
        root.bc.a callback = this.action;
        CallbackRunnable runnable = callback != null ? new CallbackRunnable(callback) : null;
        mainHandler.post((Runnable) runnable);
        return root.tb.l.a;
    }

    public CallbackPoster(root.bc.a action) {
        super(0);
        this.action = action;
    }
}
