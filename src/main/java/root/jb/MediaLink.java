package root.jb;

/**
 * A parsed media link, as root.hb.MediaLinkParser.parse gives it.
 */
public final class MediaLink {
    public final String link;

    public MediaLink(String link) {
        this.link = link;
    }
}
