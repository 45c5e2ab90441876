// Stand-in for Fetch 2's HTTP downloader: opens the connection for a download, from a byte offset.
package fetchhttp;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import fetchcore.DownloaderType;

public class HttpDownloader
{
    private final DownloaderType.Mode mode;

    public HttpDownloader(DownloaderType.Mode mode)
    {
        // The mode is stored but never used; Fetch 2's PARALLEL mode downloads one file in several
        // parts at once.
        this.mode = mode;
    }

    /** Connects to url asking for the bytes from offset on; a 206 answer means the server honoured it. */
    public HttpURLConnection connect(String url, long offset) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        if (offset > 0) connection.setRequestProperty("Range", "bytes=" + offset + "-");
        connection.connect();
        return connection;
    }
}
