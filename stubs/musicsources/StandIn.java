package musicsources;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

/**
 * Stand-in plumbing shared by the music-source stand-ins of this folder (lyric sources, translator,
 * the app's music catalogue, the Apple catalogue, Deezer's radio): a local HTTP server on a free port of one to
 * four digits (the app's own link checks take no longer port), query parameters and replies.
 */
final class StandIn {
    private StandIn() {
    }

    /** An HTTP server on 127.0.0.1 at a free port between 1024 and 9999, started. */
    static HttpServer serve(HttpHandler handler) throws IOException {
        int first = 1024 + new Random().nextInt(9000);
        for (int i = 0; i < 9000; i++) {
            try {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 1024 + (first - 1024 + i) % 8976), 0);
                server.createContext("/", handler);
                server.start();
                return server;
            } catch (BindException taken) {
                // next port
            }
        }
        throw new BindException("no free port between 1024 and 9999");
    }

    static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The decoded value of a query or form parameter, or "" when it is missing. */
    static String param(String query, String name) {
        for (String pair : String.valueOf(query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    static void send(HttpExchange exchange, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
