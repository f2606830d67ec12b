/*
 * Declares an empty interface with no methods, used only as a type tag.
 */
package root.base;

public interface Marker {
}
