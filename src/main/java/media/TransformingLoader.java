/*
 * Parses a manifest with a wrapped parser and, when transformers are given, returns
 * manifest.copy(transformers) instead of the parsed manifest. The class only adds that copy step,
 * so all parsing work and its errors come from the delegate.
 */
package media;

import android.net.Uri;

import androidx.media3.exoplayer.offline.FilterableManifest;
import androidx.media3.exoplayer.upstream.ParsingLoadable;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class TransformingLoader implements ParsingLoadable.Parser {
    private final ParsingLoadable.Parser delegate;
    private final List transformers;

    public TransformingLoader(ParsingLoadable.Parser delegate, List transformers) {
        this.delegate = delegate;
        this.transformers = transformers;
    }

    @Override
    public FilterableManifest parse(Uri uri, InputStream inputStream) throws IOException {
        // The delegate must return a FilterableManifest, or this cast throws ClassCastException.
        FilterableManifest manifest = (FilterableManifest) delegate.parse(uri, inputStream);
        // Null or empty transformers skip the copy, and the parsed manifest is returned unchanged.
        if (transformers != null && !transformers.isEmpty()) {
            manifest = (FilterableManifest) manifest.copy(transformers);
        }
        return manifest;
    }
}
