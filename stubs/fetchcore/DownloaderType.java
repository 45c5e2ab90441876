// Stand-in for Fetch 2's Downloader.FileDownloaderType: how the HTTP downloader fetches a file.
package fetchcore;

public final class DownloaderType
{
    public enum Mode
    {
        PARALLEL
    }

    private DownloaderType() { }
}
