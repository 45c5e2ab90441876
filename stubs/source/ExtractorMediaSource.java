// ExoPlayer r2.x pipeline stand-in: the media to prepare (its URI and how to open and read it).
package source;

import android.net.Uri;
import android.os.Handler;

import extractor.ExtractorsFactory;
import upstream.DataSourceFactory;

public class ExtractorMediaSource {

    public final Uri uri;
    public final DataSourceFactory dataSourceFactory;
    public final ExtractorsFactory extractorsFactory;

    public ExtractorMediaSource(Uri uri, DataSourceFactory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, Object eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }
}
