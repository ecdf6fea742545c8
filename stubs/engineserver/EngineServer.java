/*
 * Stand-in for the server of the download engine's archives (the app's CDN, not reachable here): a
 * small local HTTP server that serves engine/<os|ffmpeg|yt-dlp>.<7z|zip>, built at start from this
 * machine's own tools (Debian's python3, ffmpeg, ffprobe and yt-dlp): the OS archive holds the
 * machine's os-release, the FFmpeg archive usr/engine/ffmpeg and ffprobe, the yt-dlp archive
 * yt-dlp/yt-dlp, each tool a script that runs the machine's binary. start() points the setting
 * "engine.server.url" at it; config() is the "linux_yt_dlp" part of the app server's config that
 * names the archives' versions and MD5s.
 */
package engineserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZOutputFile;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class EngineServer {
    private final Map<String, byte[]> archives = new HashMap<>();
    private final HttpServer server;
    private int requests;

    private EngineServer() throws IOException {
        add("os", contents("etc/os-release", new String(Files.readAllBytes(new File("/etc/os-release").toPath()), StandardCharsets.UTF_8)));
        add("ffmpeg", contents("usr/engine/ffmpeg", wrapper("ffmpeg"), "usr/engine/ffprobe", wrapper("ffprobe")));
        add("yt-dlp", contents("yt-dlp/yt-dlp", wrapper("yt-dlp")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/engine/", this::handle);
        server.start();
    }

    public static EngineServer start() throws IOException {
        EngineServer engineServer = new EngineServer();
        System.setProperty("engine.server.url", "http://127.0.0.1:" + engineServer.server.getAddress().getPort() + "/");
        return engineServer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("engine.server.url");
    }

    /** How many archives were asked for. */
    public synchronized int requests() {
        return requests;
    }

    /** The config the app's server sends for these archives (versions and MD5s, for both ABIs). */
    public String config() throws IOException {
        try {
            JSONObject engine = new JSONObject();
            for (String abi : new String[]{"", "_arm"}) {
                engine.put("os_version" + abi, "local")
                        .put("os" + abi + "_md5", md5(archives.get("os.7z")))
                        .put("ff_version" + abi, "local")
                        .put("ff" + abi + "_md5", md5(archives.get("ffmpeg.7z")))
                        .put("yt_dlp_version" + abi, "20230304")
                        .put("yt_dlp" + abi + "_md5", md5(archives.get("yt-dlp.7z")));
            }
            return new JSONObject().put("linux_yt_dlp", engine).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/engine/".length());
        byte[] body = archives.get(name);
        synchronized (this) {
            requests++;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** A script that runs the machine's tool of that name (from the PATH) with the given arguments. */
    private static String wrapper(String tool) {
        String found = tool;
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin").split(File.pathSeparator)) {
            if (new File(dir, tool).canExecute()) {
                found = new File(dir, tool).getAbsolutePath();
                break;
            }
        }
        return "#!/bin/sh\nexec " + found + " \"$@\"\n";
    }

    private static Map<String, String> contents(String... pathsAndTexts) {
        Map<String, String> files = new LinkedHashMap<>();
        for (int i = 0; i < pathsAndTexts.length; i += 2) {
            files.put(pathsAndTexts[i], pathsAndTexts[i + 1]);
        }
        return files;
    }

    /** Builds name.7z (scripts keep their execute bit) and name.zip. */
    private void add(String name, Map<String, String> files) throws IOException {
        File tmp = File.createTempFile("engine-" + name, ".7z");
        try (SevenZOutputFile out = new SevenZOutputFile(tmp)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                byte[] data = file.getValue().getBytes(StandardCharsets.UTF_8);
                SevenZArchiveEntry entry = new SevenZArchiveEntry();
                entry.setName(file.getKey());
                entry.setSize(data.length);
                int mode = file.getValue().startsWith("#!") ? 0755 : 0644;
                entry.setHasWindowsAttributes(true);
                entry.setWindowsAttributes(0x8000 | mode << 16);
                out.putArchiveEntry(entry);
                out.write(data);
                out.closeArchiveEntry();
            }
        }
        archives.put(name + ".7z", Files.readAllBytes(tmp.toPath()));
        tmp.delete();

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        archives.put(name + ".zip", zip.toByteArray());
    }

    private static String md5(byte[] data) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
