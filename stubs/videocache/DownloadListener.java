// Video cache stand-in (AndroidVideoCache's CacheListener shape): told how much of a URL is cached.
package videocache;

import java.io.File;

public interface DownloadListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
