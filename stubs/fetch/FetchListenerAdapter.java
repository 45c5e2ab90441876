// Stand-in for Fetch 2's AbstractFetchListener: a FetchListener that ignores every event.
package fetch;

import com.tonyodev.fetch2.Download;

public abstract class FetchListenerAdapter implements FetchListener
{
    @Override
    public void onAdded(Download download) { }

    @Override
    public void onQueued(Download download, boolean waitingOnNetwork) { }

    @Override
    public void onDownloading(Download download) { }

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) { }

    @Override
    public void onCompleted(Download download) { }

    @Override
    public void onError(Download download, FetchError error, Throwable throwable) { }

    @Override
    public void onPaused(Download download) { }

    @Override
    public void onResumed(Download download) { }

    @Override
    public void onRemoved(Download download) { }

    @Override
    public void onDeleted(Download download) { }
}
