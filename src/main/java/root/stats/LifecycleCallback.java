/*
 * One callback type serves four activity lifecycle events, and id chooses which one: 0 is started,
 * 1 stopped, 2 resumed and 3 paused, matching how SznStats wires them into a LifecycleDispatcher.
 * target holds the owning SznStats and is cast on every call. Each case forwards the event to
 * every Tracker in its clients list in list order. The started case may also send an extra event
 * describing the hardware.
 */
package root.stats;

import android.app.Activity;
import android.os.Build;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import root.events.Event;
import root.events.StatsEvent;
import root.events.Tracker;

public final class LifecycleCallback extends Lambda<Unit> implements Function1<Activity, Unit> {
    public final int id;
    public final Object target;

    /**
     * id must be 0 to 3 and target must be a SznStats, or invoke throws, either from the cast or
     * from the default case.
     */
    public LifecycleCallback(int id, Object target) {
        super(1);
        this.id = id;
        this.target = target;
    }

    @Override
    public final Unit invoke(Activity it) {
        switch (this.id) {
            case 0:
                Intrinsics.checkNotNullParameter(it, "it");
                for (Tracker client : ((SznStats) this.target).clients) {
                    client.onStart();
                }
                SznStats sznStats = (SznStats) this.target;
                // isPreinstalled is lazy, so the first start triggers the package lookup and later
                // starts reuse its result. This extra event is sent on every start while the app
                // counts as preinstalled.
                if (sznStats.isPreinstalled.getValue().booleanValue()) {
                    Intrinsics.checkNotNullParameter("preinstalledAppStart", "action");
                    StatsEvent event = new Event("preinstalledAppStart");
                    String manufacturer = Build.MANUFACTURER;
                    Intrinsics.checkNotNullExpressionValue(manufacturer, "Build.MANUFACTURER");
                    // Spaces become underscores in manufacturer and model, so "A B" is sent as
                    // "A_B". Product and brand go unchanged.
                    event.put("manufacturer", manufacturer.replace(" ", "_"));
                    String model = Build.MODEL;
                    Intrinsics.checkNotNullExpressionValue(model, "Build.MODEL");
                    event.put("model", model.replace(" ", "_"));
                    event.put("product", Build.PRODUCT);
                    event.put("brand", Build.BRAND);
                    // Goes out through dispatchEvent to every client with immediate set to false,
                    // after the clients' onStart calls above.
                    sznStats.dispatchEvent(event, false);
                    break;
                }
                break;
            case 1:
                Intrinsics.checkNotNullParameter(it, "it");
                for (Tracker client : ((SznStats) this.target).clients) {
                    client.onStop();
                }
                break;
            case 2:
                // The sid manager is told before the clients, here and on pause.
                Intrinsics.checkNotNullParameter(it, "it");
                ((SznStats) this.target).sidManager.onResumed();
                for (Tracker client : ((SznStats) this.target).clients) {
                    client.onResume();
                }
                break;
            case 3:
                Intrinsics.checkNotNullParameter(it, "it");
                ((SznStats) this.target).sidManager.onPaused();
                for (Tracker client : ((SznStats) this.target).clients) {
                    client.onPause();
                }
                break;
            default:
                // Any other id throws a NullPointerException, since throwing null does so.
                throw null;
        }
        return Unit.INSTANCE;
    }
}
