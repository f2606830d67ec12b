package root.jb;

/**
 * A parsed media link, as root.hb.d.a gives it.
 */
public final class a {
    public final String link;

    public a(String link) {
        this.link = link;
    }
}
