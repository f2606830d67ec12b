package root.media;

/**
 * The meta that start, progress and finish reports carry.
 */
public interface Metadata extends Meta {
}
