/*
 * Reports the device's current connection as None, Wifi or Cellular from the active network info,
 * and forwards that value to the callback held by the base class whenever a connectivity-change
 * broadcast arrives. Callers register and remove the broadcast receiver with the start and stop
 * methods, and nothing is reported while it is not registered.
 */
package root.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

public final class NetworkStateMonitor extends ConnectivityMonitorBase {
    /**
     * One receiver instance is kept so the same object that was registered can later be
     * unregistered.
     */
    public final ConnectivityReceiver receiver = new ConnectivityReceiver();

    public NetworkStateMonitor(Context context, Function1<? super ConnectivityMonitor.ConnectionType, Unit> connectionChangeCallback) {
        super(context, connectionChangeCallback);
    }

    /** Registers the receiver for the system's connectivity broadcasts. */
    public final void startWatching() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        // From Android 13 a receiver flag is passed so the receiver is not exported; older
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.context.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(this.receiver, filter);
        }
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this should only follow a call to the start method.
     */
    public final void stopWatching() {
        this.context.unregisterReceiver(this.receiver);
    }

    @Override
    public ConnectivityMonitor.ConnectionType currentConnectionType() {
        ConnectivityMonitor.ConnectionType type;
        // The connectivity manager comes from the base class; no active network or one that is not
        // connected yields None.
        NetworkInfo networkInfo = this.connectivityManager.getActiveNetworkInfo();
        ConnectivityMonitor.ConnectionType connectionType = ConnectivityMonitor.ConnectionType.None;
        if (networkInfo == null) return connectionType;
        if (!networkInfo.isConnected()) return connectionType;
        int networkType = networkInfo.getType();
        // Mobile maps to Cellular and WIFI to Wifi directly, while the switch sorts the remaining
        // types.
        if (networkType != ConnectivityManager.TYPE_MOBILE) {
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                type = ConnectivityMonitor.ConnectionType.Wifi;
            } else {
                // Network types 7 and 9 count as Wifi, all others as cellular
                switch (networkType) {
                    case ConnectivityManager.TYPE_BLUETOOTH:
                    case ConnectivityManager.TYPE_ETHERNET: {
                        type = ConnectivityMonitor.ConnectionType.Wifi;
                        break;
                    }
                    default: {
                        type = ConnectivityMonitor.ConnectionType.Cellular;
                        break;
                    }
                }
            }
        } else {
            type = ConnectivityMonitor.ConnectionType.Cellular;
        }
        return type;
    }

    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(intent, "intent");
            if (Intrinsics.areEqual(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                // The type is recomputed on each matching broadcast and passed on even when it
                // equals the previous value, so callers see repeated reports.
                NetworkStateMonitor.this.connectionChangeCallback.invoke(NetworkStateMonitor.this.currentConnectionType());
                return;
            }
        }
    }
}
