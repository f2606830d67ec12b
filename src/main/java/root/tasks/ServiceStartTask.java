/*
 * Runnable that asks the host's measurement service manager to bind to a fixed measurement service
 * component, built from the manager's measurement context.
 */
package root.tasks;

import android.content.ComponentName;
import android.content.Context;

public final class ServiceStartTask implements Runnable {
    public final ServiceStarterHost host;

    public ServiceStartTask(ServiceStarterHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        MeasurementServiceManager manager = host.manager;
        Context context = manager.measurement.context;
        AppServices appServices = host.manager.measurement.appServices;
        // bindService is static and takes the manager as an argument; ComponentName(Context,
        // String) pairs the context's own package name with the fixed service class name.
        MeasurementServiceManager.bindService(manager, new ComponentName(context, "com.google.android.gms.measurement.AppMeasurementService"));
    }
}
