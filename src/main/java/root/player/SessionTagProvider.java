/*
 * Supplies a session tag string to whoever holds this interface.
 */
package root.player;

public interface SessionTagProvider {
    String getSessionTag();
}
