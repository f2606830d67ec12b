/*
 * Reads an attachment's bytes from a single path string. A string whose parsed Uri has no scheme
 * is opened as a file, and any other through the context's content resolver. The whole stream is
 * then read into memory. The path also serves as the thumbnail uri and is the only value written
 * to a Parcel.
 */
package root.attachment;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An attachment given by a file path, or by a content or file uri (an image picker's result).
 */
public class FileAttachment extends Attachment {

    public final String path;

    public FileAttachment(String path) {
        this.path = path;
    }

    @Override
    public String getUri() {
        return path;
    }

    @Override
    public String getName() {
        // Takes the last segment of the parsed uri, so "/sdcard/a/photo.jpg" gives "photo.jpg"; a
        // path with no segments gives null.
        return Uri.parse(path).getLastPathSegment();
    }

    @Override
    public byte[] getData(Context context) throws IOException {
        Uri uri = Uri.parse(path);
        InputStream in = uri.getScheme() == null
                ? new FileInputStream(path) : context.getContentResolver().openInputStream(uri);
        // The content resolver can return null for a uri it cannot open, which becomes an
        // IOException naming the path.
        if (in == null) {
            throw new IOException("cannot open " + path);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1; this method never closes the stream,
        // so callers must.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
    }

    public static final Creator<FileAttachment> CREATOR = new Creator<FileAttachment>() {
        @Override
        public FileAttachment createFromParcel(Parcel in) {
            return new FileAttachment(in.readString());
        }

        @Override
        public FileAttachment[] newArray(int size) {
            return new FileAttachment[size];
        }
    };
}
