package root.p2;

import java.io.File;

import root.c2.DecodeOptions;
import root.c2.Decoder;
import root.f2.DecodedResource;

public class FileLoaderFactory implements Decoder {

    @Override
    public boolean canHandle(Object resource, DecodeOptions options) {
        // Every resource is accepted, but decode casts it to File, so a non-File fails there with
        // ClassCastException.
        return true;
    }

    @Override
    public DecodedResource decode(Object resource, int width, int height, DecodeOptions options) {
        return new FileResource((File) resource);
    }
}
