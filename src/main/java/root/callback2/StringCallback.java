/*
 * Receives a single string value through its one callback method, accept.
 */
package root.callback2;

public interface StringCallback {

    void accept(String value);
}
