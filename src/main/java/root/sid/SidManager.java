package root.sid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import root.bc.l;
import root.cc.i;
import root.cc.j;
import root.lifecycle.LifecycleComponent;

public final class SidManager extends LifecycleComponent {
    public SessionId currentSid;
    public final Context context;
    public final SidReceiver receiver;
    public final SharedPreferences prefs;

    static final class SidUpdater extends i implements l<SessionId, root.tb.l> {
        @Override
        public root.tb.l a(SessionId sid) {
            j.e(sid, "p1");
            ((SidManager) g).updateSid(sid);
            return root.tb.l.a;
        }

        SidUpdater(SidManager sidManager) {
            super(1, sidManager, SidManager.class, "updateSid", "updateSid(Lcz/obrirel/stats/gsid/SID;)V", 0);
        }
    }

    public SidManager(Context context) {
        super();
        j.e(context, "context");
        Context applicationContext = context.getApplicationContext();
        j.d(applicationContext, "context.applicationContext");
        this.context = applicationContext;
        this.prefs = context.getSharedPreferences("webAnalPrefs",
                Context.MODE_PRIVATE);

        SidUpdater sidUpdater = new SidUpdater(this);
        SidListenerAdapter sidListenerAdapter = new SidListenerAdapter(sidUpdater);
        this.receiver = new SidReceiver((SidReceiver.SidListener) sidListenerAdapter);
    }

    @Override
    public void start() {
        this.context.registerReceiver(this.receiver, new IntentFilter("SIDResponseReceiver.ACTION_SID_RESPONSE"));
    }

    @Override
    public void stop() {
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            String message = "Error unregistering sid receiver - " + e;
        }
    }

    public final void updateSid(SessionId sid) {
        if (!j.a(sid,
                this.currentSid)) {
            this.currentSid = sid;
            this.prefs.edit().putString("webAnalCookie",
                    sid.sid).putLong("webAnalCookieCreateTst",
                    sid.timestamp).apply();
        }

        Intent intent = new Intent("SIDResponseReceiver.ACTION_SID_RESPONSE");
        intent.putExtra("_extra_sid", sid.sid);
        intent.putExtra("_extra_sid_tst", sid.timestamp);
        intent.putExtra("_extra_package", this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }


}
