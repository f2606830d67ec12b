/*
 * Shared, stateless extractor provider: the plain request builds extractors from ChunkExtractor,
 * while the URI and header request passes this instance on to ExtractorProviders.
 */
package root.p4;

import android.net.Uri;

import java.util.List;
import java.util.Map;

import root.n4.ExtractorProvider;
import root.n4.ExtractorProviders;
import root.n4.StreamExtractor;

public final class ExtractorsFactory implements ExtractorProvider {

    public static final ExtractorsFactory INSTANCE = new ExtractorsFactory();

    /**
     * Private so that INSTANCE is the only instance.
     */
    private ExtractorsFactory() {}

    @Override
    public final StreamExtractor[] getExtractors() {
        return ChunkExtractor.createExtractors();
    }

    @Override
    public StreamExtractor[] getExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return ExtractorProviders.getExtractors(this, uri, responseHeaders);
    }
}
