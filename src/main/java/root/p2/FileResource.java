package root.p2;

import java.io.File;

import root.f2.DecodedResource;
import root.v1.CookieHeaders;

public class FileResource implements DecodedResource {
    public final Object file;

    public FileResource(File file) {
        CookieHeaders.checkNotNull(file, "Argument must not be null");
        this.file = file;
    }

    @Override
    public Class getResourceClass() {
        // Reports the runtime class, so a File subclass reports that subclass.
        return file.getClass();
    }

    @Override
    public final Object get() {
        return file;
    }

    @Override
    public final int getSize() {
        // Size is always 1, whatever the file length.
        return 1;
    }

    @Override
    public void recycle() {
        // Do nothing.
    }
}
