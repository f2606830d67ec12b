package root.sid;

import root.bc.l;

public final class SidListenerAdapter implements SidReceiver.SidListener {
    public final l listener;

    @Override
    public final void onSid(SessionId sid) {
        listener.a(sid);
    }

    public SidListenerAdapter(l listener) {
        this.listener = listener;
    }
}
