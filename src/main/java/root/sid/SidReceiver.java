/*
 * Listens for session id broadcasts and passes ids sent by other packages to its listener as
 * SessionId values.
 */
package root.sid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SidReceiver extends BroadcastReceiver {
    public final SidListener listener;


    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if ("SIDResponseReceiver.ACTION_SID_RESPONSE".equals(intent.getAction())) {
            String packageName = intent.getStringExtra("_extra_package");
            // Messages tagged with this app's own package are dropped, so SidManager's broadcast
            // does not come back into updateSid; a missing package name counts as foreign.
            if (packageName != null && packageName.equals(context.getPackageName())) {
                return;
            }
            String sid = intent.getStringExtra("_extra_sid");
            long timestamp = intent.getLongExtra("_extra_sid_tst", 0L);
            // A missing timestamp extra becomes 0, but a message without a sid string is dropped.
            if (sid != null) {
                listener.onSid(new SessionId(sid, timestamp));
            }
        }
    }
    public SidReceiver(SidListener sidListener)
    {
        this.listener=sidListener;
    }
    public interface SidListener {
        void onSid(SessionId sid);
    }

}
