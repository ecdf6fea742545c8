package ringtonecdn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import api.ApiUrls;
import appserver.AppServer;

/**
 * Stand-in for the app's signed ringtone CDN, which is not reachable here. A small local HTTP
 * server over the ringtone catalogue the app ships (res/raw/ringtone_catalogue.json): it answers
 * res/ringtone/items/&lt;abs(hash(categoryId_name))&gt;.oga with a short tone it makes for that
 * ringtone (key1/key2-signed URLs), res/ringtone/cover/&lt;name&gt;.webp with a small cover picture
 * (auth_key-signed URLs), checking each signature as the CDN does; an unknown file or a bad
 * signature gets 404 or 403. Every answer carries a Date header, so it also serves as the server
 * time source. start() points the app's own-server address (ApiUrls) and the server-time setting
 * at it, or, while the app server stand-in runs, has it hand the ringtone paths here.
 */
public class RingtoneCdnServer {
    private final Map<String, Integer> tones = new HashMap<>();
    private final Map<String, Integer> covers = new HashMap<>();
    private HttpServer server;

    public static RingtoneCdnServer start(File catalogue) throws IOException {
        RingtoneCdnServer cdn = new RingtoneCdnServer();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(catalogue.toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        int index = 0;
        for (JsonElement e : root.getAsJsonArray("ringtones")) {
            JsonObject ringtone = e.getAsJsonObject();
            String key = ringtone.get("categoryId").getAsString() + "_" + ringtone.get("name").getAsString();
            cdn.tones.put(Math.abs(key.hashCode()) + ".oga", index++);
        }
        for (JsonElement e : root.getAsJsonArray("categories")) {
            cdn.covers.put(e.getAsJsonObject().get("categoryId").getAsString().replace("rc_", "") + ".webp", index++);
        }
        cdn.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cdn.server.createContext("/", cdn::handle);
        cdn.server.start();
        String base = "http://127.0.0.1:" + cdn.server.getAddress().getPort() + "/";
        // The app server stand-in, when it runs, holds the own-server address and hands the CDN paths here.
        if (!AppServer.route(cdn::handle, "/res/ringtone/")) {
            ApiUrls.setBaseUrl(base);
            System.setProperty("server.time.url", base);
        }
        return cdn;
    }

    /** Starts over the catalogue the app ships. */
    public static RingtoneCdnServer start() throws IOException {
        return start(new File("src/main/res/raw/ringtone_catalogue.json"));
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        String sign = ApiUrls.getSignKey();
        int status;
        byte[] body = new byte[0];
        String type = "text/plain";
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/res/ringtone/items/")) {
            String key2 = params.get("key2");
            if (key2 == null || !md5(sign + path + key2).equals(params.get("key1"))) {
                status = 403;
            } else if (!tones.containsKey(name)) {
                status = 404;
            } else {
                status = 200;
                body = tone(440 + 40 * tones.get(name));
                type = "audio/wav";
            }
        } else if (path.startsWith("/res/ringtone/cover/")) {
            String[] auth = String.valueOf(params.get("auth_key")).split("-");
            if (auth.length != 4 || !md5(path + "-" + auth[0] + "-0-0-" + sign).equals(auth[3])) {
                status = 403;
            } else if (!covers.containsKey(name)) {
                status = 404;
            } else {
                status = 200;
                body = bmp(covers.get(name));
                type = "image/bmp";
            }
        } else {
            status = path.equals("/") ? 200 : 404;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One second of a sine tone, 8 kHz 16-bit mono WAV. */
    static byte[] tone(int hz) {
        int rate = 8000;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeHeader(out, "RIFF", 36 + rate * 2);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        writeHeader(out, "fmt ", 16);
        le(out, 1, 2); le(out, 1, 2); le(out, rate, 4); le(out, rate * 2, 4); le(out, 2, 2); le(out, 16, 2);
        writeHeader(out, "data", rate * 2);
        for (int i = 0; i < rate; i++) {
            le(out, (int) (8000 * Math.sin(2 * Math.PI * hz * i / rate)), 2);
        }
        return out.toByteArray();
    }

    /** A 16x16 picture in one colour per cover. */
    static byte[] bmp(int seed) {
        int size = 16;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('B'); out.write('M');
        le(out, 54 + size * size * 3, 4); le(out, 0, 4); le(out, 54, 4);
        le(out, 40, 4); le(out, size, 4); le(out, size, 4); le(out, 1, 2); le(out, 24, 2);
        le(out, 0, 4); le(out, size * size * 3, 4); le(out, 2835, 4); le(out, 2835, 4); le(out, 0, 4); le(out, 0, 4);
        for (int i = 0; i < size * size; i++) {
            out.write(seed * 70 & 0xff); out.write(seed * 130 & 0xff); out.write(200);
        }
        return out.toByteArray();
    }

    private static void writeHeader(ByteArrayOutputStream out, String tag, int length) {
        out.write(tag.charAt(0)); out.write(tag.charAt(1)); out.write(tag.charAt(2)); out.write(tag.charAt(3));
        le(out, length, 4);
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >> (8 * i) & 0xff);
        }
    }
}
