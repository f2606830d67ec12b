package root.media;

/**
 * The base of every listener that a PlayerController accepts.
 */
public interface UpdateListener {
}
