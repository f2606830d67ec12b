/*
 * Bridges SidReceiver's listener interface to a Kotlin function value, handing each received
 * SessionId to that function unchanged.
 */
package root.sid;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SidListenerAdapter implements SidReceiver.SidListener {
    public final Function1<SessionId, Unit> listener;

    @Override
    public final void onSid(SessionId sid) {
        listener.invoke(sid);
    }

    public SidListenerAdapter(Function1<SessionId, Unit> listener) {
        this.listener = listener;
    }
}
