/*
 * Holds one process-wide InstanceHolder in a static field, which Logger creates on first use and
 * then shares.
 */
package root.logging;

public class InstanceHolder {

  public static InstanceHolder instance;
}
