package storageserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's object storage (the bucket that backup codes are uploaded to), which is
 * not reachable here. A small local HTTP server that keeps each object PUT to
 * /&lt;bucket&gt;/&lt;path&gt; in memory and gives it back on GET (404 for an object it does not hold).
 * start() points the setting "cloud.storage.base" at it.
 */
public class StorageServer {
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public static StorageServer start() throws IOException {
        StorageServer storage = new StorageServer();
        storage.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        storage.server.createContext("/", storage::handle);
        storage.server.start();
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
        String key = exchange.getRequestURI().getPath();
        byte[] body = null;
        int status = 404;
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(key, exchange.getRequestBody().readAllBytes());
            status = 200;
        } else if (objects.containsKey(key)) {
            body = objects.get(key);
            status = 200;
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
