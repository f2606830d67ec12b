/*
 * Runnable that turns a cookie into a SessionId and gives it to the stats session's sid manager.
 */
package root.playback;

import java.net.HttpCookie;

import kotlin.jvm.internal.Intrinsics;
import root.stats.SznStats;
import root.kb.Session;
import root.sid.SessionId;

public final class CookieSaver implements Runnable {
    public final HttpCookie cookie;

    public CookieSaver(HttpCookie cookie) {
        this.cookie = cookie;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String value = this.cookie.toString();
        Intrinsics.checkNotNullExpressionValue(value, "cookie.toString()");
        // The whole cookie string, as HttpCookie.toString formats it, becomes the session id
        // value.
        SessionId sessionId = new SessionId(value, 0L);
        SznStats stats = Session.stats;
        // When no stats session exists, the cookie is dropped.
        if (stats != null) {
            stats.sidManager.updateSid(sessionId);
        }
    }
}
