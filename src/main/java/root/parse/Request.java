package root.parse;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One queued WA action: the header JSON it is sent under and the action JSON.
 */
@Entity
public final class Request {
    @PrimaryKey(autoGenerate = true)
    public Long id;
    public final String header;
    public final String action;

    public Request(String header, String action) {
        this.header = header;
        this.action = action;
    }
}
