/*
 * Declares an interface with no methods, constants or type parameters.
 */
package root.o0;

public interface c {
}
