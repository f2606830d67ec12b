package root.attachment;

import android.content.Context;
import android.os.Parcelable;

import java.io.IOException;

/**
 * A file that a feedback report sends: its uri is what the thumbnail loads, its data what is sent.
 */
public abstract class Attachment implements Parcelable {

    public abstract String getUri();

    public abstract String getName();

    public abstract byte[] getData(Context context) throws IOException;
}
