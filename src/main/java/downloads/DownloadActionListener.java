/*
 * Callbacks for download list rows, each keyed by the integer download id of the row acted on.
 */
package downloads;

/**
 * The row actions of the download list, passed on by download id.
 */
public interface DownloadActionListener
{
    void pause(int downloadId);

    void resume(int downloadId);

    void retry(int downloadId);
}
