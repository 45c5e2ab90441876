// ExoPlayer r2.x pipeline stand-in: opens a file, file:// or http(s) URI.
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DefaultDataSourceFactory {

    private final String userAgent;

    /**
     * The context and bandwidth meter are ignored in this stub.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        this.userAgent = userAgent;
    }

    /** Opens the media; an HTTP error status throws. */
    public URLConnection open(Uri uri) throws IOException {
        URL url = uri.getScheme() == null ? new File(uri.toString()).toURI().toURL() : new URL(uri.toString());
        URLConnection connection = url.openConnection();
        connection.setConnectTimeout(8000);
        connection.setReadTimeout(8000);
        connection.setRequestProperty("User-Agent", userAgent);
        if (connection instanceof HttpURLConnection) {
            int code = ((HttpURLConnection) connection).getResponseCode();
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
        }
        return connection;
    }
}
