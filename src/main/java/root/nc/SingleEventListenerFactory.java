/*
 * Gives one OkHttp EventListener the events of every call on a client using this factory, so it
 * must tell calls apart by their Call argument.
 */
package root.nc;

import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.EventListener;

public final class SingleEventListenerFactory implements EventListener.Factory {
    public final EventListener listener;

    public SingleEventListenerFactory(EventListener listener) {
        super();
        this.listener = listener;
    }

    /**
     * Every call gets the one listener given to the constructor.
     */
    @Override
    public EventListener create(Call call) {
        // A null call throws here.
        Intrinsics.checkNotNullParameter(call, "call");
        return listener;
    }
}
