/*
 * Tracks the device's connection type through a NetworkStateMonitor and reports each change to the
 * registered listeners. The init block hands onConnectionChanged to the monitor as its callback.
 * start and stop cast the monitor to NetworkStateMonitor to begin and end watching. networkState
 * pairs the monitor's current type with the telephony operator string.
 */
package root.connectivity

import android.content.Context
import android.telephony.TelephonyManager
import root.lifecycle.LifecycleComponent

internal class ConnectivityMonitor(context: Context) : LifecycleComponent() {
    @JvmField
    val monitor: ConnectivityMonitorBase

    @JvmField
    val listeners = mutableListOf<ConnectionListener>()

    fun interface ConnectionListener {
        fun onConnectionTypeChanged(type: ConnectionType)
    }

    enum class ConnectionType {
        Wifi,
        Cellular,
        None
    }

    val telephonyManager: TelephonyManager

    init {
        val connectionChangeCallback = ::onConnectionChanged
        monitor = NetworkStateMonitor(context, connectionChangeCallback)
        telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    }

    /** Passes a new connection type on to all listeners. */
    private fun onConnectionChanged(type: ConnectionType) {
        // The list is not thread safe, so code that changes it while holding this same lock cannot
        // modify it mid-loop.
        synchronized(listeners) {
            for (listener in listeners)
                listener.onConnectionTypeChanged(type)
        }
    }

    override fun start() {
        (monitor as NetworkStateMonitor).startWatching()
    }

    override fun stop() {
        (monitor as NetworkStateMonitor).stopWatching()
    }

    val networkState: ConnectionInfo
        get() {
            val currentConnectionType = monitor.currentConnectionType()
            @Suppress("DEPRECATION") val networkOperator = telephonyManager.networkOperator
            return ConnectionInfo(currentConnectionType, networkOperator)
        }
}
