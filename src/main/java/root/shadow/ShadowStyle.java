/*
 * Empty marker interface that declares no methods for implementers.
 */
package root.shadow;

public interface ShadowStyle {
}
