package root.media;

public interface TagMeta extends ContentIntentProvider {
}
