// Stand-in for Fetch 2's Status: the state of one download.
package fetch;

public enum DownloadStatus
{
    NONE, QUEUED, DOWNLOADING, PAUSED, COMPLETED, FAILED, ADDED, REMOVED, DELETED
}
