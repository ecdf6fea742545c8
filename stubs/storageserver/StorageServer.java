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
 * /&lt;bucket&gt;/&lt;path&gt; in memory and serves it back to a GET of that address (404 when it
 * holds none; other methods get 405). start() points the setting "cloud.storage.base" at it, and
 * "res.base.url" (UrlSigner's prefix, where the restore reads a code's file) at the app's public
 * bucket on it.
 */
public class StorageServer {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public static StorageServer start() throws IOException {
        StorageServer storage = new StorageServer();
        storage.server = SiteServer.serve(storage::handle);
        System.setProperty("cloud.storage.base", "http://127.0.0.1:" + storage.server.getAddress().getPort());
        System.setProperty("res.base.url", System.getProperty("cloud.storage.base") + "/example-public-bucket/");
        return storage;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("cloud.storage.base");
        System.clearProperty("res.base.url");
    }

    /** The object stored at /&lt;bucket&gt;/&lt;path&gt;, or null. */
    public byte[] get(String bucket, String path) {
        return objects.get("/" + bucket + "/" + path);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if ("PUT".equals(method)) {
            objects.put(path, exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(200, -1);
        } else if ("GET".equals(method) && objects.containsKey(path)) {
            byte[] body = objects.get(path);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } else {
            exchange.sendResponseHeaders("GET".equals(method) ? 404 : 405, -1);
        }
        exchange.close();
    }
}
