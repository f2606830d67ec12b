package root.media;

public interface AnalyticsData extends DetailMeta {
}
