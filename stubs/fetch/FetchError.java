// Stand-in for Fetch 2's Error: why a download failed.
package fetch;

public enum FetchError
{
    /** The server answered with a status other than 2xx. */
    REQUEST_NOT_SUCCESSFUL,
    /** The connection, the transfer or the file write failed. */
    IO_ERROR
}
