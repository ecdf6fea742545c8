package musicsources;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the three lyric sources that LyricLoader asks (QQ Music, NetEase and Musixmatch,
 * none reachable here): one local HTTP server that answers each source's paths as the app's
 * parsers read them, from the lyrics of the shared catalogue (Catalogue), where a song is known
 * under the names of its own language.
 * <ul>
 * <li>QQ Music: /qq/search?w=&lt;title&amp;artist&gt; (the song mids that match), /qq/lyric?songmid=
 * (the LRC lyric; no translation), /qq/playlist?id=&lt;album id&gt; (the album's songs).</li>
 * <li>NetEase: /netease/lyric?id=, /netease/song?id= and /netease/playlist?id=. Its search takes
 * only an encrypted form whose keys the app holds as placeholders (the request fails in the app
 * before it is sent), so search is not answered.</li>
 * <li>Musixmatch: /musixmatch/track.search?q_track=&amp;q_artist=&amp;usertoken= (the track id and
 * whether it is instrumental) and /musixmatch/track.subtitle.get?track_id=&amp;usertoken= (the
 * track, its lyric, which a song without a licence here restricts, and its time-synced lines; the
 * translations listed are those the translator stand-in can make of most of the lyric). A user
 * token other than the one start() set answers "Unauthorized".</li>
 * </ul>
 * start() points "music.qq.base", "music.netease.base" and "music.musixmatch.base" at it and sets
 * "music.musixmatch.secret" to its user token.
 */
public class LyricSourceServer {
    private final String userToken = UUID.randomUUID().toString();
    private HttpServer server;

    public static LyricSourceServer start() throws IOException {
        LyricSourceServer lyrics = new LyricSourceServer();
        lyrics.server = StandIn.serve(lyrics::handle);
        String base = StandIn.base(lyrics.server);
        System.setProperty("music.qq.base", base);
        System.setProperty("music.netease.base", base);
        System.setProperty("music.musixmatch.base", base);
        System.setProperty("music.musixmatch.secret", lyrics.userToken);
        return lyrics;
    }

    public void stop() {
        server.stop(0);
        for (String key : new String[]{"music.qq.base", "music.netease.base", "music.musixmatch.base", "music.musixmatch.secret"}) {
            System.clearProperty(key);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject body = null;
        if (path.equals("/qq/search")) {
            String[] asked = StandIn.param(query, "w").split("&", 2);
            JsonArray items = new JsonArray();
            for (String[] song : find(asked[0], asked.length > 1 ? asked[1] : "")) {
                JsonObject item = new JsonObject();
                item.addProperty("mid", song[0]);
                items.add(item);
            }
            JsonObject found = new JsonObject();
            found.add("itemlist", items);
            JsonObject data = new JsonObject();
            data.add("song", found);
            body = new JsonObject();
            body.add("data", data);
        } else if (path.equals("/qq/lyric") && lyricOf(StandIn.param(query, "songmid")) != null) {
            body = new JsonObject();
            body.addProperty("lyric", lyricOf(StandIn.param(query, "songmid")));
            body.addProperty("trans", "");
        } else if (path.equals("/qq/playlist") && Catalogue.album(StandIn.param(query, "id")) != null) {
            String[] album = Catalogue.album(StandIn.param(query, "id"));
            JsonArray songs = new JsonArray();
            for (String[] song : Catalogue.SONGS) {
                if (song[4].equals(album[0])) {
                    JsonObject singer = new JsonObject();
                    singer.addProperty("name", Catalogue.ownNames(song)[1]);
                    JsonObject entry = new JsonObject();
                    entry.addProperty("songname", Catalogue.ownNames(song)[0]);
                    entry.add("singer", new JsonArray());
                    entry.getAsJsonArray("singer").add(singer);
                    entry.addProperty("interval", Integer.parseInt(song[6]));
                    songs.add(entry);
                }
            }
            JsonObject cd = new JsonObject();
            cd.addProperty("dissname", album[2]);
            cd.addProperty("logo", "");
            cd.addProperty("songnum", songs.size());
            cd.add("songlist", songs);
            body = new JsonObject();
            body.add("cdlist", new JsonArray());
            body.getAsJsonArray("cdlist").add(cd);
        } else if (path.equals("/netease/lyric") && lyricOf(StandIn.param(query, "id")) != null) {
            body = new JsonObject();
            body.add("lrc", new JsonObject());
            body.getAsJsonObject("lrc").addProperty("lyric", lyricOf(StandIn.param(query, "id")));
        } else if (path.equals("/netease/song") && Catalogue.song(StandIn.param(query, "id")) != null) {
            String[] song = Catalogue.song(StandIn.param(query, "id"));
            JsonObject artist = new JsonObject();
            artist.addProperty("name", Catalogue.ownNames(song)[1]);
            JsonObject entry = new JsonObject();
            entry.addProperty("name", Catalogue.ownNames(song)[0]);
            entry.add("artists", new JsonArray());
            entry.getAsJsonArray("artists").add(artist);
            entry.addProperty("duration", Integer.parseInt(song[6]) * 1000);
            body = new JsonObject();
            body.add("songs", new JsonArray());
            body.getAsJsonArray("songs").add(entry);
        } else if (path.equals("/netease/playlist") && Catalogue.album(StandIn.param(query, "id")) != null) {
            String[] album = Catalogue.album(StandIn.param(query, "id"));
            JsonArray ids = new JsonArray();
            for (String[] song : Catalogue.SONGS) {
                if (song[4].equals(album[0])) {
                    JsonObject id = new JsonObject();
                    id.addProperty("id", song[0]);
                    ids.add(id);
                }
            }
            JsonObject playlist = new JsonObject();
            playlist.addProperty("name", album[2]);
            playlist.addProperty("coverImgUrl", "");
            playlist.addProperty("trackCount", ids.size());
            playlist.add("trackIds", ids);
            body = new JsonObject();
            body.add("playlist", playlist);
        } else if (path.startsWith("/musixmatch/")) {
            if (!userToken.equals(StandIn.param(query, "usertoken"))) {
                StandIn.send(exchange, 401, message(401, new JsonObject()).toString().replace("{}", "\"Unauthorized\""), "application/json");
                return;
            }
            body = musixmatch(path, query);
        }
        if (body == null) {
            StandIn.send(exchange, 404, "", "application/json");
        } else {
            StandIn.send(exchange, 200, body.toString(), "application/json");
        }
    }

    private static JsonObject musixmatch(String path, String query) {
        if (path.equals("/musixmatch/track.search")) {
            List<String[]> found = find(StandIn.param(query, "q_track"), StandIn.param(query, "q_artist"));
            JsonObject track = new JsonObject();
            if (found.isEmpty()) {
                return message(404, new JsonObject());
            }
            track.addProperty("track_id", Integer.parseInt(found.get(0)[1]));
            track.addProperty("instrumental", found.get(0)[8].equals("instrumental") ? 1 : 0);
            JsonObject body = new JsonObject();
            body.add("track", track);
            return message(200, body);
        }
        String[] song = path.equals("/musixmatch/track.subtitle.get") ? Catalogue.song(StandIn.param(query, "track_id")) : null;
        if (song == null) {
            return null;
        }
        JsonObject track = new JsonObject();
        track.addProperty("track_name", Catalogue.ownNames(song)[0]);
        track.addProperty("artist_name", Catalogue.ownNames(song)[1]);
        JsonArray translations = new JsonArray();
        for (String language : TranslateServer.LANGUAGES) {
            if (!language.equals(song[7])) {
                JsonObject status = new JsonObject();
                status.addProperty("from", song[7]);
                status.addProperty("to", language);
                status.addProperty("perc", TranslateServer.coverage(song[9], song[7], language));
                translations.add(status);
            }
        }
        track.add("track_lyrics_translation_status", translations);
        boolean restricted = song[8].equals("restricted");
        JsonObject lyrics = new JsonObject();
        lyrics.addProperty("restricted", restricted ? 1 : 0);
        lyrics.addProperty("lyrics_body", restricted ? "" : song[9].replaceAll("\\[[0-9:.]+\\]", ""));
        lyrics.addProperty("lyrics_copyright", "Lyrics from the stand-in catalogue");
        JsonObject subtitle = new JsonObject();
        subtitle.addProperty("subtitle_body", restricted ? "" : song[9]);
        JsonObject entry = new JsonObject();
        entry.add("subtitle", subtitle);
        JsonObject subtitles = new JsonObject();
        subtitles.addProperty("restricted", restricted ? 1 : 0);
        subtitles.add("subtitle_list", new JsonArray());
        subtitles.getAsJsonArray("subtitle_list").add(entry);
        JsonObject calls = new JsonObject();
        calls.add("matcher.track.get", message(200, wrap("track", track)));
        calls.add("track.lyrics.get", message(song[9].isEmpty() ? 404 : 200, wrap("lyrics", lyrics)));
        calls.add("track.subtitles.get", message(200, subtitles));
        return message(200, wrap("macro_calls", calls));
    }

    private static JsonObject wrap(String name, JsonObject value) {
        JsonObject object = new JsonObject();
        object.add(name, value);
        return object;
    }

    /** {"message":{"header":{"status_code":code},"body":body}} */
    private static JsonObject message(int code, JsonObject body) {
        JsonObject header = new JsonObject();
        header.addProperty("status_code", code);
        JsonObject message = new JsonObject();
        message.add("header", header);
        message.add("body", body);
        return wrap("message", message);
    }

    /** The songs with a lyric known under this title and artist (in the song's own language). */
    private static List<String[]> find(String title, String artist) {
        List<String[]> found = new ArrayList<>();
        for (String[] song : Catalogue.SONGS) {
            String[] names = Catalogue.ownNames(song);
            if (Catalogue.same(names[0], title) && Catalogue.same(names[1], artist)) {
                found.add(song);
            }
        }
        return found;
    }

    private static String lyricOf(String id) {
        String[] song = Catalogue.song(id);
        return song == null || song[9].isEmpty() ? null : song[9];
    }
}
