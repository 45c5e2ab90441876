// Stand-in for Fetch 2's NetworkType: the networks downloads may use.
package fetch;

public enum NetworkType
{
    ALL, WIFI_ONLY
}
