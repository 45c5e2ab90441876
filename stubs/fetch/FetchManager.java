// Stand-in for Fetch 2's Fetch: HTTP downloads into the requested files on a pool of the concurrency limit, events on the main thread.
package fetch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2.Download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A download's bytes go to "file.part" and the part is renamed to the file once complete, so an
 * existing file is a finished download and a part file a paused one, also for a later instance.
 */
public class FetchManager
{
    public interface Callback<T>
    {
        void call(T result);
    }

    public static class Factory
    {
        public static FetchManager create(FetchConfig config)
        {
            return new FetchManager(config);
        }
    }

    private interface Event
    {
        void send(FetchListener listener);
    }

    private final FetchConfig config;
    private final ExecutorService pool;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, Download> downloads = new ConcurrentHashMap<>();
    private final List<Integer> order = new ArrayList<>();
    // The task allowed to run each download; a pause or close takes it away and the task stops.
    private final Map<Integer, Object> runs = new ConcurrentHashMap<>();
    private final CopyOnWriteArraySet<FetchListener> listeners = new CopyOnWriteArraySet<>();
    private final Map<Integer, FetchError> errors = new ConcurrentHashMap<>();
    private volatile NetworkType networkType = NetworkType.ALL;
    private volatile boolean closed;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            startWaiting();
        }
    };

    private FetchManager(FetchConfig config)
    {
        this.config = config;
        pool = Executors.newFixedThreadPool(config.concurrentLimit);
        config.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Adds the given downloads not known yet (as Fetch 2's enqueue) and answers with all of them. */
    public FetchManager getDownloads(List requests, Callback<List<Download>> callback)
    {
        List<Download> result = new ArrayList<>();
        synchronized (this)
        {
            for (Object request : requests)
            {
                Download download = (Download) request;
                if (!downloads.containsKey(download.getId()))
                {
                    File file = new File(download.getFile());
                    File part = partOf(download);
                    if (file.exists()) download = download.with(DownloadStatus.COMPLETED, file.length(), file.length());
                    else if (part.exists()) download = download.with(DownloadStatus.PAUSED, part.length(), -1);
                    // Unlike Fetch 2's enqueue, which by default queues a new request so it starts
                    // on its own, a download added here stays ADDED until resume or startAll.
                    downloads.put(download.getId(), download);
                    order.add(download.getId());
                    final Download added = download;
                    post(listener -> listener.onAdded(added));
                }
                result.add(downloads.get(download.getId()));
            }
        }
        mainHandler.post(() -> callback.call(result));
        return this;
    }

    public FetchManager getDownloadsByGroup(int group, Callback<List<Download>> callback)
    {
        List<Download> result = new ArrayList<>();
        synchronized (this)
        {
            // Only downloads added through this instance are seen; Fetch 2 also returns those
            // stored in its database from earlier runs.
            for (int id : order)
            {
                if (downloads.get(id).getGroup() == group) result.add(downloads.get(id));
            }
        }
        mainHandler.post(() -> callback.call(result));
        return this;
    }

    public void addListener(FetchListener listener)
    {
        listeners.add(listener);
    }

    /** With notify, the new listener is also handed each download's current state, as Fetch 2 does. */
    public synchronized void addListener(FetchListener listener, boolean notify)
    {
        listeners.add(listener);
        if (!notify) return;
        for (int id : order)
        {
            Download download = downloads.get(id);
            switch (download.getStatus())
            {
                case ADDED: post(l -> l.onAdded(download), listener); break;
                case QUEUED: post(l -> l.onQueued(download, false), listener); break;
                case DOWNLOADING: post(l -> l.onDownloading(download), listener); break;
                case PAUSED: post(l -> l.onPaused(download), listener); break;
                case COMPLETED: post(l -> l.onCompleted(download), listener); break;
                case FAILED: post(l -> l.onError(download, errors.get(id), null), listener); break;
                default: break;
            }
        }
    }

    public void removeListener(FetchListener listener)
    {
        listeners.remove(listener);
    }

    public synchronized void setNetworkType(NetworkType type)
    {
        networkType = type;
        startWaiting();
    }

    /** Starts a download that was added or paused. */
    public synchronized void resume(int id)
    {
        Download download = downloads.get(id);
        if (download == null) return;
        if (download.getStatus() == DownloadStatus.ADDED || download.getStatus() == DownloadStatus.PAUSED)
        {
            Download queued = start(download);
            post(listener -> listener.onResumed(queued));
        }
    }

    public synchronized void pause(int id)
    {
        Download download = downloads.get(id);
        if (download == null) return;
        if (download.getStatus() == DownloadStatus.QUEUED || download.getStatus() == DownloadStatus.DOWNLOADING)
        {
            runs.remove(id);
            Download paused = download.with(DownloadStatus.PAUSED, download.getDownloaded(), download.getTotal());
            downloads.put(id, paused);
            post(listener -> listener.onPaused(paused));
        }
    }

    public synchronized void retry(int id)
    {
        Download download = downloads.get(id);
        if (download != null && download.getStatus() == DownloadStatus.FAILED)
        {
            Download queued = start(download);
            post(listener -> listener.onQueued(queued, false));
        }
    }

    public synchronized void startAll()
    {
        for (int id : order) resume(id);
    }

    public synchronized void pauseAll()
    {
        for (int id : order) pause(id);
    }

    /** Stops every transfer and event; part files stay for a later resume. */
    public synchronized void close()
    {
        closed = true;
        runs.clear();
        listeners.clear();
        pool.shutdownNow();
        config.context.unregisterReceiver(networkReceiver);
    }

    private static File partOf(Download download)
    {
        return new File(download.getFile() + ".part");
    }

    private Download start(Download download)
    {
        Object token = new Object();
        runs.put(download.getId(), token);
        Download queued = download.with(DownloadStatus.QUEUED, download.getDownloaded(), download.getTotal());
        downloads.put(download.getId(), queued);
        // After close this stub silently skips the run, where Fetch 2 throws on any call to a
        // closed instance.
        if (!closed) pool.execute(() -> run(queued.getId(), token));
        return queued;
    }

    /** Restarts the queued downloads that wait for an allowed network. */
    private synchronized void startWaiting()
    {
        if (closed || !networkAllowed()) return;
        for (int id : order)
        {
            Download download = downloads.get(id);
            if (download.getStatus() == DownloadStatus.QUEUED && !runs.containsKey(id)) start(download);
        }
    }

    private boolean networkAllowed()
    {
        if (networkType == NetworkType.ALL) return true;
        ConnectivityManager manager = (ConnectivityManager) config.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Stores the new state and sends its event, unless the task lost its turn; false then. */
    private synchronized boolean update(int id, Object token, Download download, boolean stop, Event event)
    {
        if (runs.get(id) != token) return false;
        if (stop) runs.remove(id);
        downloads.put(id, download);
        if (event != null) post(event);
        return true;
    }

    private void run(int id, Object token)
    {
        Download download = downloads.get(id);
        File file = new File(download.getFile());
        File part = partOf(download);
        if (file.exists())
        {
            Download done = download.with(DownloadStatus.COMPLETED, file.length(), file.length());
            update(id, token, done, true, listener -> listener.onCompleted(done));
            return;
        }
        if (!networkAllowed())
        {
            update(id, token, download, true, listener -> listener.onQueued(download, true));
            return;
        }
        Download started = download.with(DownloadStatus.DOWNLOADING, part.length(), download.getTotal());
        if (!update(id, token, started, false, listener -> listener.onDownloading(started))) return;
        long done = part.length();
        FetchError error = FetchError.IO_ERROR;
        try
        {
            file.getParentFile().mkdirs();
            HttpURLConnection connection = config.downloader.connect(download.getUrl(), done);
            int code = connection.getResponseCode();
            if (code / 100 != 2)
            {
                error = FetchError.REQUEST_NOT_SUCCESSFUL;
                throw new IOException("HTTP " + code + " for " + download.getUrl());
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) done = 0;
            long length = connection.getContentLengthLong();
            long total = length < 0 ? -1 : done + length;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part, done > 0))
            {
                byte[] buffer = new byte[16384];
                long markTime = System.nanoTime();
                long markBytes = done;
                int read;
                while ((read = in.read(buffer)) != -1)
                {
                    if (runs.get(id) != token) return;
                    if (!networkAllowed())
                    {
                        Download waiting = download.with(DownloadStatus.QUEUED, done, total);
                        update(id, token, waiting, true, listener -> listener.onQueued(waiting, true));
                        return;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    long now = System.nanoTime();
                    if (now - markTime >= 300_000_000L)
                    {
                        long speed = (done - markBytes) * 1_000_000_000L / (now - markTime);
                        long eta = total > 0 && speed > 0 ? (total - done) * 1000 / speed : -1;
                        Download progress = download.with(DownloadStatus.DOWNLOADING, done, total);
                        update(id, token, progress, false, listener -> listener.onProgress(progress, eta, speed));
                        markTime = now;
                        markBytes = done;
                    }
                }
            }
            synchronized (this)
            {
                if (runs.get(id) != token) return;
                if (!part.renameTo(file)) throw new IOException("Cannot move " + part + " to " + file);
                Download completed = download.with(DownloadStatus.COMPLETED, done, done);
                update(id, token, completed, true, listener -> listener.onCompleted(completed));
            }
        }
        catch (IOException e)
        {
            FetchError reason = error;
            errors.put(id, reason);
            Download failed = download.with(DownloadStatus.FAILED, done, -1);
            update(id, token, failed, true, listener -> listener.onError(failed, reason, e));
        }
    }

    /** Sends an event on the main thread to the listeners registered now and still registered then. */
    private void post(Event event)
    {
        post(event, listeners.toArray(new FetchListener[0]));
    }

    private void post(Event event, FetchListener... now)
    {
        mainHandler.post(() -> {
            for (FetchListener listener : now)
            {
                if (!closed && listeners.contains(listener)) event.send(listener);
            }
        });
    }
}
