/*
 * Accepts every input and wraps it, cast to File, in a FileResource, ignoring the requested width,
 * height and options.
 */
package root.p2;

import java.io.File;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;

public class FileDecoder implements ResourceDecoder {

    @Override
    public boolean handles(Object resource, Options options) {
        return true;
    }

    @Override
    public Resource decode(Object resource, int width, int height, Options options) {
        return new FileResource((File) resource);
    }
}
