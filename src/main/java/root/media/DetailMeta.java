package root.media;

public interface DetailMeta extends Metadata {
}
