/*
 * Base for connection monitors. It holds the context, the callback that reports type changes and
 * the system ConnectivityManager, and leaves reading the current type to subclasses.
 */
package root.connectivity

import android.content.Context
import android.net.ConnectivityManager
import root.connectivity.ConnectivityMonitor.ConnectionType

internal abstract class ConnectivityMonitorBase(
    @JvmField val context: Context, @JvmField val connectionChangeCallback: (ConnectionType) -> Unit
) {
    @JvmField
    val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    abstract fun currentConnectionType(): ConnectionType
}
