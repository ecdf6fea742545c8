package storageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubsite.SiteServer;

/**
 * Stand-in for the app's object storage (the bucket that backup codes are uploaded to), which is
 * not reachable here. A small local HTTP server that keeps each object PUT to
 * /&lt;bucket&gt;/&lt;path&gt; in memory (other requests get 405). start() points the setting
 * "cloud.storage.base" at it.
 */
public class StorageServer {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public static StorageServer start() throws IOException {
        StorageServer storage = new StorageServer();
        storage.server = SiteServer.serve(storage::handle);
        System.setProperty("cloud.storage.base", "http://127.0.0.1:" + storage.server.getAddress().getPort());
        return storage;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("cloud.storage.base");
    }

    /** The object stored at /&lt;bucket&gt;/&lt;path&gt;, or null. */
    public byte[] get(String bucket, String path) {
        return objects.get("/" + bucket + "/" + path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        boolean put = "PUT".equals(exchange.getRequestMethod());
        if (put) {
            objects.put(exchange.getRequestURI().getPath(), exchange.getRequestBody().readAllBytes());
        }
        exchange.sendResponseHeaders(put ? 200 : 405, -1);
        exchange.close();
    }
}
