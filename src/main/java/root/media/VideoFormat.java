/*
 * A format that also gives a height.
 */
package root.media;

public interface VideoFormat extends Format {
    int getHeight();
}
