package root.media;

public interface ExtraMeta extends PlaybackControls {
}
