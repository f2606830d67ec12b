package root.hb;

import android.net.Uri;

/**
 * Parses a media link; gives null for a link that is not http or https.
 */
public final class MediaLinkParser {
    public static root.jb.MediaLink parse(String link) {
        String scheme = Uri.parse(link).getScheme();
        return "http".equals(scheme) || "https".equals(scheme) ? new root.jb.MediaLink(link) : null;
    }
}
