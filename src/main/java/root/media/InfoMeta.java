package root.media;

public interface InfoMeta extends Artwork {
}
