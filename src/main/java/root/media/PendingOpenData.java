package root.media;

public interface PendingOpenData extends TagMeta {
}
