// Local replacement for the song-recognition service and its developer-token server (neither can
// be had). It builds a catalogue from audio it is given (addTrack, or the 16-bit PCM .wav files of
// a folder, each with a .json of its metadata beside it), fingerprints each track with the same
// signature core as the kit (SigX), and answers the kit's match requests by voting on landmark
// hashes that agree on one time offset. GET /token (also at the app server's api/apple/token
// path) issues developer tokens; the match endpoint answers 401 to any other. The kit reaches it
// through the shazamkit.base_url setting. start() makes a small catalogue of its own and sets it;
// the app server stand-in hands a token it issued to the app in its config ("music"/"apple_tokens").
// It is also the second recognizer's service (the ACRCloud SDK stand-in, setting acrcloud.base):
// POST v1/identify takes a SigX fingerprint and answers in that service's form.
package matchserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sytavio.sig.SampleRate;
import com.sytavio.sig.SigOptions;
import com.sytavio.sig.SigType;
import com.sytavio.sigx.SigX;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class LocalMatchServer implements Closeable {
    private static final String SIGNATURE_URI_PREFIX = "data:audio/vnd.shazam.sig;base64,";
    private static final long MIN_QUERY_MS = 1_000;
    private static final long MAX_QUERY_MS = 12_000;
    private static final long RETRY_STEP_MS = 3_000;

    /** One catalogue entry: its metadata as the service describes a song. */
    public static class Track {
        public String shazamId;
        public String appleMusicId;
        public String title;
        public String artist;
        public String isrc;
        public String artworkUrl;
        public String appleMusicUrl;
        public List<String> genres;
        /** Set by addTrack from the audio's length. */
        public long durationMs;
    }

    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final List<Track> tracks = new ArrayList<>();
    /** Landmark hash to (track index << 32 | frame) of every place it occurs. */
    private final Map<Integer, List<Long>> index = new HashMap<>();

    public LocalMatchServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/token", this::handleToken);
        server.createContext("/api/apple/token", this::handleToken);
        server.createContext("/v1/catalog/", this::handleMatch);
        server.createContext("/v1/identify", this::handleIdentify);
        server.start();
    }

    /** The server that start() started, if any. */
    private static LocalMatchServer started;

    /**
     * Starts on a free port with a catalogue it makes (two songs of changing two-note chords, 30
     * seconds each at 16 kHz) and points the kit's setting "shazamkit.base_url" at it.
     */
    public static synchronized LocalMatchServer start() throws IOException {
        started = new LocalMatchServer(0);
        String[][] songs = {{"1001", "2002", "Tide", "Ona", "USAB12300001"},
                {"1002", "2003", "North Road", "Kestrel", "USAB12300002"}};
        for (int i = 0; i < songs.length; i++) {
            Track track = new Track();
            track.shazamId = songs[i][0];
            track.appleMusicId = songs[i][1];
            track.title = songs[i][2];
            track.artist = songs[i][3];
            track.isrc = songs[i][4];
            started.addTrack(track, chords(i + 1, 16000, 30), 16000);
        }
        System.setProperty("shazamkit.base_url", started.baseUrl());
        System.setProperty("acrcloud.base", started.baseUrl());
        return started;
    }

    /** The server that start() started, or null. */
    public static synchronized LocalMatchServer started() {
        return started;
    }

    /** 16-bit mono PCM of two-note chords that change every 250 ms, the same for one seed. */
    private static byte[] chords(long seed, int rate, int seconds) {
        byte[] pcm = new byte[rate * seconds * 2];
        for (int i = 0; i < rate * seconds; i++) {
            java.util.Random notes = new java.util.Random((seed << 32) ^ (i / (rate / 4)) * 0x9E3779B97F4A7C15L);
            double low = 220 * Math.pow(2, notes.nextInt(24) / 12.0);
            double high = 220 * Math.pow(2, (24 + notes.nextInt(22)) / 12.0);
            double t = (double) i / rate;
            short s = (short) (6000 * Math.sin(2 * Math.PI * low * t) + 4000 * Math.sin(2 * Math.PI * high * t));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/";
    }

    /** A new developer token that the match endpoint accepts. */
    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    /** Fingerprints 16-bit little-endian mono PCM and adds it under the track's metadata. */
    public synchronized void addTrack(Track track, byte[] pcm, int sampleRate) {
        SigX sigX = new SigX(SigType.PROGRESSIVE, SampleRate.fromInt(sampleRate), SigOptions.NORMAL);
        sigX.flow(pcm, pcm.length / 2);
        int[] signature = SigX.readSignature(sigX.getSignature());
        long trackIndex = tracks.size();
        track.durationMs = pcm.length / 2 * 1000L / sampleRate;
        tracks.add(track);
        for (int i = 2; i < signature.length; i += 2) {
            index.computeIfAbsent(signature[i + 1], h -> new ArrayList<>()).add(trackIndex << 32 | signature[i]);
        }
    }

    /** Adds each NAME.wav (16-bit PCM) of the folder that has a NAME.json of Track fields beside it. */
    public void addDirectory(File dir) throws IOException {
        File[] files = dir.listFiles((d, name) -> name.endsWith(".wav"));
        if (files == null) {
            return;
        }
        for (File wav : files) {
            File json = new File(wav.getPath().replaceAll("\\.wav$", ".json"));
            if (!json.exists()) {
                continue;
            }
            try (Reader reader = new FileReader(json)) {
                Track track = new Gson().fromJson(reader, Track.class);
                ByteBuffer in = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
                in.position(12);
                int channels = 1;
                int rate = 0;
                while (in.remaining() >= 8) {
                    int id = in.getInt();
                    int size = in.getInt();
                    if (id == 0x20746d66) { // "fmt "
                        channels = in.getShort(in.position() + 2);
                        rate = in.getInt(in.position() + 4);
                    } else if (id == 0x61746164) { // "data"
                        byte[] mono = new byte[size / channels / 2 * 2];
                        for (int i = 0; i < mono.length / 2; i++) {
                            int sum = 0;
                            for (int c = 0; c < channels; c++) {
                                sum += in.getShort(in.position() + (i * channels + c) * 2);
                            }
                            short s = (short) (sum / channels);
                            mono[2 * i] = (byte) s;
                            mono[2 * i + 1] = (byte) (s >> 8);
                        }
                        addTrack(track, mono, rate);
                        break;
                    }
                    in.position(in.position() + size + (size & 1));
                }
            }
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handleToken(HttpExchange exchange) throws IOException {
        send(exchange, 200, "text/plain", issueToken());
    }

    private void handleMatch(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || !exchange.getRequestURI().getPath().endsWith("/match")) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        if (auth == null || !auth.startsWith("Bearer ") || !tokens.contains(auth.substring(7))) {
            send(exchange, 401, "application/json", "{\"errors\":[{\"status\":\"401\"}]}");
            return;
        }
        JsonObject results = new JsonObject();
        JsonObject response = new JsonObject();
        response.add("results", results);
        int[] query;
        try {
            JsonObject body = JsonParser.parseString(readBody(exchange.getRequestBody())).getAsJsonObject();
            String uri = body.getAsJsonObject("signature").get("uri").getAsString();
            if (!uri.startsWith(SIGNATURE_URI_PREFIX)) {
                throw new IllegalArgumentException("Not a signature URI");
            }
            query = SigX.readSignature(Base64.getDecoder().decode(uri.substring(SIGNATURE_URI_PREFIX.length())));
        } catch (RuntimeException e) {
            results.add("exceptions", exception("sh.001"));
            send(exchange, 200, "application/json", response.toString());
            return;
        }
        long durationMs = query[1] * 1000L / query[0];
        if (durationMs < MIN_QUERY_MS || durationMs > MAX_QUERY_MS + RETRY_STEP_MS) {
            results.add("exceptions", exception("sh.002"));
            send(exchange, 200, "application/json", response.toString());
            return;
        }
        long[] best = bestMatch(query);
        JsonArray matches = new JsonArray();
        results.add("matches", matches);
        if (best == null) {
            if (durationMs < MAX_QUERY_MS) {
                JsonObject retry = new JsonObject();
                retry.addProperty("retryInMilliseconds", Math.min(MAX_QUERY_MS, durationMs + RETRY_STEP_MS));
                results.add("retry", retry);
            }
        } else {
            Track track = tracks.get((int) best[0]);
            JsonObject match = new JsonObject();
            match.addProperty("id", track.shazamId);
            matches.add(match);
            response.add("resources", resources(track, best[1] * SigX.FRAME_SECONDS));
        }
        send(exchange, 200, "application/json", response.toString());
    }

    /**
     * The second recognizer's request: a fingerprint, answered with status 0 and the song (title,
     * artists, ISRC, duration, the play offset at the sample's end), 1001 for no song, 2004 for
     * bytes that are no fingerprint.
     */
    private void handleIdentify(HttpExchange exchange) throws IOException {
        JsonObject status = new JsonObject();
        JsonObject response = new JsonObject();
        response.add("status", status);
        int[] query;
        try {
            query = SigX.readSignature(exchange.getRequestBody().readAllBytes());
        } catch (RuntimeException e) {
            query = null;
        }
        long[] best = query == null ? null : bestMatch(query);
        status.addProperty("code", query == null ? 2004 : best == null ? 1001 : 0);
        if (best != null) {
            Track track = tracks.get((int) best[0]);
            JsonObject music = new JsonObject();
            music.addProperty("title", track.title);
            JsonObject artist = new JsonObject();
            artist.addProperty("name", track.artist);
            JsonArray artists = new JsonArray();
            artists.add(artist);
            music.add("artists", artists);
            JsonObject ids = new JsonObject();
            ids.addProperty("isrc", track.isrc);
            music.add("external_ids", ids);
            music.addProperty("duration_ms", track.durationMs);
            music.addProperty("play_offset_ms", Math.round(best[1] * SigX.FRAME_SECONDS * 1000) + query[1] * 1000L / query[0]);
            JsonArray list = new JsonArray();
            list.add(music);
            JsonObject metadata = new JsonObject();
            metadata.add("music", list);
            response.add("metadata", metadata);
        }
        send(exchange, 200, "application/json", response.toString());
    }

    /**
     * {track index, frame offset} of the track whose landmarks agree most on one offset, or null
     * when fewer than a quarter of the query's landmarks agree.
     */
    private synchronized long[] bestMatch(int[] query) {
        Map<Long, Integer> votes = new HashMap<>();
        long bestKey = 0;
        int bestVotes = 0;
        for (int i = 2; i < query.length; i += 2) {
            List<Long> hits = index.get(query[i + 1]);
            if (hits == null) {
                continue;
            }
            for (long hit : hits) {
                long offset = (int) hit - query[i];
                long key = (hit >>> 32) << 32 | (offset & 0xFFFFFFFFL);
                int count = votes.merge(key, 1, Integer::sum);
                if (count > bestVotes) {
                    bestVotes = count;
                    bestKey = key;
                }
            }
        }
        int landmarks = (query.length - 2) / 2;
        if (bestVotes < Math.max(8, landmarks / 4)) {
            return null;
        }
        return new long[]{bestKey >>> 32, (int) bestKey};
    }

    private static JsonObject resources(Track track, double offsetInSeconds) {
        JsonObject shazamSong = new JsonObject();
        shazamSong.addProperty("id", track.shazamId);
        JsonObject shazamAttributes = new JsonObject();
        shazamAttributes.addProperty("name", track.title);
        shazamAttributes.addProperty("artistName", track.artist);
        shazamSong.add("attributes", shazamAttributes);
        JsonObject meta = new JsonObject();
        meta.addProperty("offsetInSeconds", offsetInSeconds);
        meta.addProperty("speedSkew", 0.0);
        meta.addProperty("frequencySkew", 0.0);
        shazamSong.add("meta", meta);
        JsonObject resources = new JsonObject();
        JsonObject shazamSongs = new JsonObject();
        shazamSongs.add(track.shazamId, shazamSong);
        resources.add("shazam-songs", shazamSongs);
        if (track.appleMusicId != null) {
            shazamSong.add("relationships", relationship("songs", track.appleMusicId));
            JsonObject song = new JsonObject();
            song.addProperty("id", track.appleMusicId);
            JsonObject attributes = new JsonObject();
            attributes.addProperty("name", track.title);
            attributes.addProperty("artistName", track.artist);
            attributes.addProperty("url", track.appleMusicUrl);
            attributes.addProperty("isrc", track.isrc);
            attributes.add("genreNames", new Gson().toJsonTree(track.genres == null ? new ArrayList<>() : track.genres));
            if (track.artworkUrl != null) {
                JsonObject artwork = new JsonObject();
                artwork.addProperty("url", track.artworkUrl);
                artwork.addProperty("width", 1200);
                artwork.addProperty("height", 1200);
                attributes.add("artwork", artwork);
            }
            song.add("attributes", attributes);
            JsonObject songs = new JsonObject();
            songs.add(track.appleMusicId, song);
            resources.add("songs", songs);
        }
        return resources;
    }

    private static JsonObject relationship(String name, String id) {
        JsonObject item = new JsonObject();
        item.addProperty("id", id);
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject relation = new JsonObject();
        relation.add("data", data);
        JsonObject relationships = new JsonObject();
        relationships.add(name, relation);
        return relationships;
    }

    private static JsonArray exception(String code) {
        JsonObject exception = new JsonObject();
        exception.addProperty("code", code);
        JsonArray exceptions = new JsonArray();
        exceptions.add(exception);
        return exceptions;
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the server: [port] [folder of .wav/.json tracks]; prints its base URL and a token. */
    public static void main(String[] args) throws IOException {
        LocalMatchServer server = new LocalMatchServer(args.length > 0 ? Integer.parseInt(args[0]) : 8790);
        if (args.length > 1) {
            server.addDirectory(new File(args[1]));
        }
        System.out.println(server.baseUrl() + " token " + server.issueToken());
    }
}
