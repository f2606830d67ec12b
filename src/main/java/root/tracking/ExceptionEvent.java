package root.tracking;

/**
 * An error report.
 */
public class ExceptionEvent extends Event2 {
}
