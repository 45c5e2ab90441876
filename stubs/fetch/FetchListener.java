// Stand-in for Fetch 2's FetchListener: download events, delivered on the main thread.
package fetch;

import com.tonyodev.fetch2.Download;

public interface FetchListener
{
    void onAdded(Download download);

    void onQueued(Download download, boolean waitingOnNetwork);

    void onDownloading(Download download);

    void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond);

    void onCompleted(Download download);

    void onError(Download download, FetchError error, Throwable throwable);

    void onPaused(Download download);

    void onResumed(Download download);

    void onRemoved(Download download);

    void onDeleted(Download download);
}
