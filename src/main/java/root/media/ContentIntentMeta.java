/*
 * The ContentIntentProvider meta that Media.findContentIntentMeta returns for
 * contentIntentProvider.
 */
package root.media;

public interface ContentIntentMeta extends ContentIntentProvider {
}
