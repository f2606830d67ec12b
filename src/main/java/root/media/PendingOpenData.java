/*
 * Adds nothing to ContentIntentMeta; its PendingIntent still comes from getPendingIntent.
 */
package root.media;

public interface PendingOpenData extends ContentIntentMeta {
}
