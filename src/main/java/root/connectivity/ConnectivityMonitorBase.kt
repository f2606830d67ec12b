package root.connectivity

import android.content.Context
import android.net.ConnectivityManager
import root.connectivity.Connectivity.ConnectionType

internal abstract class ConnectivityMonitorBase(
    val context: Context, val connectionChangeCallback: (ConnectionType) -> Unit
) {
    /**
     * Looked up once at construction and shared by every subclass.
     */
    val connectivityManager: ConnectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    abstract fun currentConnectionType(): ConnectionType
}
