// Stand-in for Fetch 2's FetchConfiguration: the settings a FetchManager is created with.
package fetch;

import android.content.Context;

import fetchhttp.HttpDownloader;
import fetchcore.DownloaderType;

public final class FetchConfig
{
    final Context context;
    final int concurrentLimit;
    final HttpDownloader downloader;

    private FetchConfig(Builder builder)
    {
        context = builder.context;
        concurrentLimit = builder.concurrentLimit;
        downloader = builder.downloader;
    }

    public static class Builder
    {
        private final Context context;
        private int concurrentLimit = 1;
        private HttpDownloader downloader = new HttpDownloader(DownloaderType.Mode.PARALLEL);

        public Builder(Context context)
        {
            this.context = context.getApplicationContext();
        }

        public Builder setConcurrentLimit(int limit)
        {
            concurrentLimit = Math.max(1, limit);
            return this;
        }

        public Builder setDownloader(HttpDownloader downloader)
        {
            this.downloader = downloader;
            return this;
        }

        /** Records here are the files themselves, so a namespace keeps nothing apart. */
        public Builder setNamespace(String namespace)
        {
            // Fetch 2, unlike this stub, keeps each namespace's downloads in its own database.
            return this;
        }

        public FetchConfig build()
        {
            return new FetchConfig(this);
        }
    }
}
