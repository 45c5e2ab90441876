// Video cache stand-in (AndroidVideoCache's HttpProxyCacheServer shape): downloads each URL once into the cache folder.
package videocache;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * getProxyUrl starts a background download of an uncached URL into the cache folder and returns
 * the URL itself; once the download is complete it returns the cached file's URI. Listeners get
 * the percentage on the main thread, 100 when the file is complete.
 */
public class VideoCache {

    /**
     * Nothing is ever evicted from this folder here; HttpProxyCacheServer trims its cache to a
     * size limit, 512 MB by default.
     */
    private final File cacheDir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, List<DownloadListener>> listeners = new HashMap<>();
    private final Set<String> downloading = new HashSet<>();

    private VideoCache(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static class Builder {

        private File cacheDir;

        public Builder(Context context) {
            cacheDir = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDir(File cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public VideoCache build() {
            return new VideoCache(cacheDir);
        }
    }

    /** The file a URL is cached in: the MD5 of the URL with the URL's extension. */
    public String getCachedPath(String url) {
        String path = Uri.parse(url).getLastPathSegment();
        int dot = path == null ? -1 : path.lastIndexOf('.');
        String extension = dot < 0 ? "" : path.substring(dot);
        return new File(cacheDir, md5(url) + extension).getAbsolutePath();
    }

    public boolean isCached(String url) {
        return new File(getCachedPath(url)).exists();
    }

    public String getProxyUrl(String url, boolean allowCachedFileUri) {
        if (isCached(url)) {
            return allowCachedFileUri ? Uri.fromFile(new File(getCachedPath(url))).toString() : url;
        }
        startDownload(url);
        // AndroidVideoCache instead returns a local proxy URL that streams the video while caching
        // it; here playback uses the original URL.
        return url;
    }

    public synchronized void registerCacheListener(DownloadListener listener, String url) {
        List<DownloadListener> list = listeners.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            listeners.put(url, list);
        }
        list.add(listener);
    }

    private synchronized void startDownload(String url) {
        if (downloading.add(url)) {
            Thread thread = new Thread(() -> download(url), "VideoCache " + url);
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Downloads into a temporary file, renamed to the cached path when complete. */
    private void download(String url) {
        File file = new File(getCachedPath(url));
        File part = new File(file.getPath() + ".download");
        try {
            cacheDir.mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long length = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                long done = 0;
                int reported = 0;
                int read;
                while ((read = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, read);
                    done += read;
                    int percent = length > 0 ? (int) Math.min(99, done * 100 / length) : 0;
                    if (percent > reported) {
                        reported = percent;
                        report(file, url, percent);
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("Cannot move " + part + " to " + file);
            }
            report(file, url, 100);
        } catch (IOException | RuntimeException e) {
            part.delete();
        } finally {
            synchronized (this) {
                downloading.remove(url);
            }
        }
    }

    private void report(File file, String url, int percent) {
        handler.post(() -> {
            List<DownloadListener> list;
            synchronized (this) {
                list = listeners.get(url);
            }
            if (list != null) {
                for (DownloadListener listener : list) {
                    listener.onCacheAvailable(file, url, percent);
                }
            }
        });
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
