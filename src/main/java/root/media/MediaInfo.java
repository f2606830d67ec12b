package root.media;

/**
 * The texts the notification and the media session show.
 */
public interface MediaInfo extends Meta {
    String getTitle();

    String getAuthor();

    String getSubText();
}
