package root.metrics;

import android.annotation.SuppressLint;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import root.logging.Logger;
import root.perf.MemoryReading;
import root.util.Conversions;
import root.util.StorageUnit;
import root.util.Timer;

/**
 * Memory metrics collection. Collects the amount of used memory by the application
 */
public class MemoryMetricsCollector {

    /**
     * The class logger
     */
    public static final Logger logger = Logger.getInstance();

    /**
     * Singleton instance
     */
    @SuppressLint("StaticFieldLeak")
    public static final MemoryMetricsCollector instance = new MemoryMetricsCollector();

    /**
     * Scheduled executor that runs the collection task
     */
    public final ScheduledExecutorService executor;

    /**
     * Task that collects the memory metrics samples
     */
    public ScheduledFuture collectionTask;

    /**
     * Queue that stores the collected samples
     */
    public final ConcurrentLinkedQueue<MemoryReading> metricsQueue;

    /**
     * Java interface to interact with the JVM at runtime
     * that helps in collecting the needed metrics
     */
    public final Runtime runtime;

    /**
     * The sampling interval in milliseconds
     */
    public long intervalMillis = -1;

    /**
     * Default constructor
     */
    public MemoryMetricsCollector() {
        // initialize the collector
        collectionTask = null;
        // A single thread runs the samples one after another, so collectSample never overlaps with
        // itself from this scheduler.
        executor = Executors.newSingleThreadScheduledExecutor();
        // Lets the executor thread add samples while other threads read the queue without extra
        // locking.
        metricsQueue = new ConcurrentLinkedQueue<>();
        runtime = Runtime.getRuntime();
    }

    /**
     * Starts the memory metrics collection
     *
     * @param captureRateMillis The memory metrics collection rate in milliseconds
     * @param timer             the timer used to timestamp the samples
     */
    public final synchronized void startCollecting(long captureRateMillis, final Timer timer) {
        // sets the collection interval
        intervalMillis = captureRateMillis;
        // The first sample is taken at once, then one every captureRateMillis ms;
        // scheduleAtFixedRate throws IllegalArgumentException for a period of zero or less, which
        // isNonPositiveInterval can check beforehand.
        // A second start replaces the running task instead of leaving it to run beside the new one.
        if (collectionTask != null) {
            collectionTask.cancel(false);
        }
        try {
            // starts the collector
            collectionTask = executor.scheduleAtFixedRate(
                    () -> {
                        // A null timer gives a null sample, which is skipped rather than queued;
                        // an exception thrown here would cancel every later run of the task.
                        MemoryReading sample = collectSample(timer);
                        if (sample != null) {
                            // enqueues the sample for later publishing
                            metricsQueue.add(sample);
                        }
                    }, 0L, captureRateMillis, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException cause) {
            // logs an error message
            String logMsg = "Unable to start collecting Memory Metrics: " +
                    cause.getMessage();
            // Thrown when the executor refuses the task, for example after shutdown;
            // collectionTask then keeps its previous value.
            logger.logFatal(logMsg);
        }
    }

    /**
     * Collects a sample composed of the current information
     * about the memory usage and the client time in microseconds
     *
     * @param timer the timer used to timestamp the sample
     * @return the sample, or null if no timer was given
     */
    public final MemoryReading collectSample(Timer timer) {
        // Without a timer there is no timestamp, so no sample is built.
        if (null == timer) {
            return null;
        }
        // snapshots the session current time in microseconds
        long sessionTimeUs = timer.startMicros +
                timer.getElapsedMicros();
        // creates the memory metrics sample
        MemoryReading.Builder sampleBuilder = (MemoryReading.Builder) MemoryReading.DEFAULT_INSTANCE.createBuilder();
        // copyOnWrite before each direct field write keeps the writes on the builder's own copy
        // rather than on the shared DEFAULT_INSTANCE.
        sampleBuilder.copyOnWrite();
        MemoryReading reading = (MemoryReading) sampleBuilder.instance;
        // Each presence bit must be set along with its value, or the field reads as unset; bit 1
        // is the timestamp, bit 2 the memory figure.
        reading.bitField0_ |= 1;
        reading.clientTimeUs_ = sessionTimeUs;
        // gets the amount of used memory by the app in kilobytes
        int appUsedMemoryKb = Conversions.toInt(StorageUnit.BYTES.toKilobytes(runtime.totalMemory() - runtime.freeMemory()));
        sampleBuilder.copyOnWrite();
        MemoryReading usedMemoryReading = (MemoryReading) sampleBuilder.instance;
        usedMemoryReading.bitField0_ |= 2;
        usedMemoryReading.usedAppJavaHeapMemoryKb_ = appUsedMemoryKb;
        return (MemoryReading) sampleBuilder.build();
    }

    /**
     * Helper function that checks if the provided interval is less or
     * equal to zero
     *
     * @param intervalMillis the interval to check
     * @return true if the interval is less or equal to zero
     */
    public static boolean isNonPositiveInterval(long intervalMillis) {
        // Zero counts as non-positive along with negatives.
        return intervalMillis <= 0;
    }
}
