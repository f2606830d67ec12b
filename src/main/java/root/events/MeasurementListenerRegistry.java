package root.events;

import android.os.BadParcelableException;
import android.os.NetworkOnMainThreadException;
import android.os.RemoteException;
import android.util.Pair;

import androidx.annotation.RecentlyNonNull;

import root.common.Checks;
import root.measurement.EventListenerStub;
import root.measurement.MeasurementClient;
import root.measurement.RegisterListenerRunnable;
import root.tasks.EventListener;

/**
 * Registers {@code MeasurementListener}s with a {@code MeasurementClient}.
 */
public class MeasurementListenerRegistry {

    /** Listener for measurement events. */
    public interface MeasurementListener extends EventListener {}

    /**
     * The client with which listeners are registered.
     */
    public final MeasurementClient measurementService;

    /**
     * Constructs an instance of this class with the specific {@code
     * MeasurementClient}.
     *
     * @param service the {@code MeasurementClient} to associate listeners with
     */
    public MeasurementListenerRegistry(MeasurementClient service) {
        measurementService = service;
    }


    /**
     * Attempts to add the {@code MeasurementListener} to the client.
     * If the listener is already registered then no action will
     * be taken.
     *
     * @param listener the {@code MeasurementListener} to be added
     */
    public void registerListener(@RecentlyNonNull MeasurementListener listener) {
        MeasurementClient client = measurementService;
        Checks.checkNotNull(listener);
        EventListenerStub stub;
        // The duplicate check and the add share one lock on client.listeners, so two threads
        // registering equal listeners at once store only one pair.
        synchronized (client.listeners) {
            for (int i = 0; i < client.listeners.size(); i++) {
                // Matching uses listener.equals, so a distinct but equal listener counts as
                // already registered and gets no second stub.
                if (listener.equals(client.listeners.get(i).first)) {
                    return;
                }
            }
            stub = new EventListenerStub(listener);
            client.listeners.add(new Pair<>(listener, stub));
        }
        // The remote call runs outside the lock, so other registrations are not held up while it
        // runs.
        if (client.service != null) {
            try {
                client.service.registerOnMeasurementEventListener(stub);
                return;
            } catch (RemoteException | BadParcelableException | IllegalArgumentException | IllegalStateException | NetworkOnMainThreadException | NullPointerException | SecurityException | UnsupportedOperationException e) {
                // fall back to registering on the client's executor
            }
        }
        // Reached when there is no service or the direct call threw one of the listed exceptions;
        // either way the stub is already in the list.
        client.executor.execute(new RegisterListenerRunnable(client, stub));
    }

}
