// Stand-in for Fetch 2's Download: one file fetched from a URL, as a snapshot of its state.
package com.tonyodev.fetch2;

import fetch.DownloadStatus;

public final class Download
{
    private final String url;
    private final String file;
    private final int group;
    private final DownloadStatus status;
    private final long downloaded;
    private final long total;

    /** A new download of url into file, in the given group. */
    public Download(String url, String file, int group)
    {
        this(url, file, group, DownloadStatus.ADDED, 0, -1);
    }

    private Download(String url, String file, int group, DownloadStatus status, long downloaded, long total)
    {
        this.url = url;
        this.file = file;
        this.group = group;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
    }

    /** The same download in another state; total is -1 while unknown. */
    public Download with(DownloadStatus status, long downloaded, long total)
    {
        return new Download(url, file, group, status, downloaded, total);
    }

    public int getId()
    {
        // Fetch 2 derives the id as url.hashCode() * 31 + file.hashCode(), so ids from this stub
        // differ from the library's.
        return (url + "|" + file).hashCode();
    }

    public String getUrl()
    {
        return url;
    }

    public String getFile()
    {
        return file;
    }

    public int getGroup()
    {
        return group;
    }

    public DownloadStatus getStatus()
    {
        return status;
    }

    public long getDownloaded()
    {
        return downloaded;
    }

    public long getTotal()
    {
        return total;
    }

    /** Percent done, -1 while the size is unknown. */
    public int getProgress()
    {
        if (status == DownloadStatus.COMPLETED) return 100;
        if (total <= 0) return -1;
        return (int) (downloaded * 100 / total);
    }

    @Override
    public String toString()
    {
        return "Download{id=" + getId() + ", url=" + url + ", file=" + file + ", status=" + status
                + ", progress=" + getProgress() + "}";
    }
}
