/*
 * Serves files from stubs/server over HTTP on a fixed local port. One server is shared through a
 * static field for the life of the JVM. start() binds once and does nothing on later calls.
 * failMirrorFor() writes an app preference that points a situation's video link at a path on the
 * same server.
 */
package com.solrivo.onthigplx.mophong120tinhhuonggiaothong;

import com.solrivo.onthigplx.mophong120tinhhuonggiaothong.main.JNIUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import app.common.CipherUtil;
import app.common.Preferences;
import org.robolectric.RuntimeEnvironment;

/** The video server stand-in for tests: serves stubs/server on 127.0.0.1:8089. */
public final class VideoServer {

    public static final String BASE = "http://127.0.0.1:8089/";
    /**
     * Null until a bind succeeds. Every later start() call checks this field and returns early
     * once it is set.
     */
    private static HttpServer server;

    private VideoServer() {
    }

    /** Starts the server once; a server already listening on the port (the README's) is used as it is. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        Path root = new File("stubs/server").getCanonicalFile().toPath();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        } catch (BindException e) {
            // The server field stays null here, so each later start() call tries the bind again.
            return;
        }
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash so the path resolves under root. normalize()
            // folds ".." segments before the prefix check. For example, "/DoneVideo/3.mp4" maps to
            // root/DoneVideo/3.mp4.
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                // A length of -1 sends the 404 with no body. Paths outside root and directories
                // get this answer too.
                exchange.sendResponseHeaders(404, -1);
            } else {
                // Declaring the exact file size sends a fixed Content-Length before the bytes are
                // copied.
                exchange.sendResponseHeaders(200, Files.size(file));
                try (OutputStream out = exchange.getResponseBody()) {
                    Files.copy(file, out);
                }
            }
            exchange.close();
        });
        server.start();
    }

    /** Stores a mirror without the videos for situation id, so its first load fails and the player retries by its link. */
    public static void failMirrorFor(int id) throws Exception {
        // The stored value is the URL encrypted with the key JNIUtil.apiKey returns for the app,
        // kept under "video_link_" plus the situation id.
        String key = JNIUtil.apiKey(RuntimeEnvironment.getApplication());
        Preferences.putString("video_link_" + id, CipherUtil.encrypt(key, BASE + "missing/"));
    }
}
