/*
 * Keeps the app's current session id, persists it in shared preferences and shares it with other
 * packages by broadcast. The constructor restores a stored id, then connects a SidReceiver to
 * updateSid through SidUpdater and SidListenerAdapter. Incoming broadcasts are seen only between
 * start and stop, which register and unregister that receiver. updateSid writes only changed ids
 * but broadcasts every id it is given, tagged with this package so this app's own receiver skips
 * it.
 */
package root.sid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Intrinsics;
import root.lifecycle.LifecycleComponent;

public final class SidManager extends LifecycleComponent {
    public SessionId currentSid;
    public final Context context;
    public final SidReceiver receiver;
    public final SharedPreferences prefs;

    /**
     * Function object that routes each id delivered by the receiver into updateSid of the owning
     * manager.
     */
    static final class SidUpdater extends Lambda<Unit> implements Function1<SessionId, Unit> {
        private final SidManager sidManager;

        @Override
        public Unit invoke(SessionId sid) {
            Intrinsics.checkNotNullParameter(sid, "p1");
            sidManager.updateSid(sid);
            return Unit.INSTANCE;
        }

        SidUpdater(SidManager sidManager) {
            super(1);
            this.sidManager = sidManager;
        }
    }

    public SidManager(Context context) {
        super();
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is stored instead of the argument, so registration and
        // broadcasts use the application's lifetime.
        Context applicationContext = context.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "context.applicationContext");
        this.context = applicationContext;
        this.prefs = context.getSharedPreferences("webAnalPrefs",
                Context.MODE_PRIVATE);
        // The stored SID is the current one until a new one arrives.
        String storedSid = this.prefs.getString("webAnalCookie", null);
        if (storedSid != null) {
            // A stored sid without a saved timestamp gets timestamp 0.
            this.currentSid = new SessionId(storedSid, this.prefs.getLong("webAnalCookieCreateTst", 0L));
        }

        // Ids from other packages travel SidReceiver, then SidListenerAdapter, then SidUpdater,
        // and end in updateSid.
        SidUpdater sidUpdater = new SidUpdater(this);
        SidListenerAdapter sidListenerAdapter = new SidListenerAdapter(sidUpdater);
        this.receiver = new SidReceiver(sidListenerAdapter);
    }

    @Override
    public void start() {
        // Sibling apps send the SIDs, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= 33) {
            this.context.registerReceiver(this.receiver, new IntentFilter("SIDResponseReceiver.ACTION_SID_RESPONSE"), Context.RECEIVER_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, new IntentFilter("SIDResponseReceiver.ACTION_SID_RESPONSE"));
        }
    }

    @Override
    public void stop() {
        // unregisterReceiver throws when the receiver is not registered, for example when stop
        // runs before start, so that case is caught here.
        try {
            this.context.unregisterReceiver(this.receiver);
        } catch (Exception e) {
            String message = "Error unregistering sid receiver - " + e;
        }
    }

    public final SessionId getCurrentSid() {
        return this.currentSid;
    }

    public final void updateSid(SessionId sid) {
        // Equality covers both sid and timestamp, so the same string with a new timestamp still
        // counts as a change and is saved; apply writes asynchronously.
        if (!Intrinsics.areEqual(sid,
                this.currentSid)) {
            this.currentSid = sid;
            this.prefs.edit().putString("webAnalCookie",
                    sid.sid).putLong("webAnalCookieCreateTst",
                    sid.timestamp).apply();
        }

        // The broadcast is sent even when the id is unchanged, so each id passed in is forwarded
        // to receivers in other packages.
        Intent intent = new Intent("SIDResponseReceiver.ACTION_SID_RESPONSE");
        intent.putExtra("_extra_sid", sid.sid);
        intent.putExtra("_extra_sid_tst", sid.timestamp);
        // The sender's package name lets SidReceiver in this same app recognise and skip its own
        // broadcast.
        intent.putExtra("_extra_package", this.context.getPackageName());
        this.context.sendBroadcast(intent);
    }


}
