package root.attachment;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A log that a report sends: text held in memory, or a file read when it is sent.
 */
public class LogAttachment {

    public final String content;
    public final boolean isFile;

    public LogAttachment(String text) {
        this(text, false);
    }

    public LogAttachment(String content, boolean isFile) {
        this.content = content;
        this.isFile = isFile;
    }

    public byte[] getData(Context context) throws IOException {
        if (!isFile) {
            return content == null ? new byte[0] : content.getBytes(StandardCharsets.UTF_8);
        }
        try (InputStream in = new FileInputStream(content)) {
            return FileAttachment.readAll(in);
        }
    }
}
