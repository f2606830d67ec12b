/*
 * An analytics Metadata; Media.findAnalyticsMeta returns one, and Media.metadata exposes it.
 */
package root.media;

public interface AnalyticsMeta extends Metadata {
}
