/*
 * Runnable that cancels scheduler work keyed by the stored timestamp, then leaves the host with no
 * pending task.
 */
package root.tasks;

public final class TimedResetTask implements Runnable {
    public final MeasurementHost host;
    public final long timestamp;

    public TimedResetTask(MeasurementHost host, long timestamp) {
        this.host = host;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        host.measurement.getScheduler().cancel(timestamp);
        // Cleared only after the cancel call, so a scheduler exception leaves pendingTask set.
        host.pendingTask = null;
    }
}
