package root.events;

/**
 * An error report.
 */
public class ExceptionEvent extends StatsEvent {
}
