/*
 * Marks analytics data as an AnalyticsMeta and declares no members of its own.
 */
package root.media;

public interface AnalyticsData extends AnalyticsMeta {
}
