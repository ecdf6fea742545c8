package com.galvalia.music.base.lyrics.request;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A local HTTP server for the lyric and translation tests: each path answers from the request's
 * query through the given function. It records the queries it was asked.
 */
class LyricServer implements AutoCloseable {
    final List<String> queries = new ArrayList<>();
    private final HttpServer server;

    LyricServer(Map<String, Function<String, String>> routes) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (Map.Entry<String, Function<String, String>> route : routes.entrySet()) {
            server.createContext(route.getKey(), exchange -> {
                String query = exchange.getRequestURI().getRawQuery();
                queries.add(query);
                byte[] body = route.getValue().apply(query).getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            });
        }
        server.start();
    }

    String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
