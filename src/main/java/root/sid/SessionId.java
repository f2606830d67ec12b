/*
 * Immutable value that pairs a session id string with its creation timestamp and compares by both
 * fields, so SidManager can tell a repeated id from a changed one.
 */
package root.sid;

import kotlin.jvm.internal.Intrinsics;

public final class SessionId {
    public final String sid;
    public final long timestamp;

    public SessionId(String sid, long timestamp) {
        Intrinsics.checkNotNullParameter(sid, "sid");
        this.sid = sid;
        this.timestamp = timestamp;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SessionId)) return false;
        SessionId other = (SessionId) o;
        return !Intrinsics.areEqual(sid, other.sid) ? false : this.timestamp == other.timestamp;
    }

    @Override
    public int hashCode() {
        String sid = this.sid;
        // Combines the string hash with the timestamp folded from 64 to 32 bits by XORing its high
        // half into its low half, which keeps equal ids hashing equally.
        return ((sid != null) ? sid.hashCode() : 0) * 31 + (int)(this.timestamp ^ this.timestamp >>> 32);
    }

    @Override
    public String toString() {
        String sb = "SID(sid=" +
                this.sid +
                ", tst=" +
                this.timestamp +
                ")";
        return sb;

    }
}
