package musicsources;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Deezer's radio API (not reachable here). A small local HTTP server over the shared
 * catalogue (Catalogue) and the genres it ships below, answering what
 * com.galvalia.music.base.thirdapi.deezer.DeezerApi asks, in that API's JSON shape ("data"):
 * /radio/top (each artist's station, index= and limit= page it), /radio/genres (each genre with
 * its stations: the genre's own and its artists') and /radio/&lt;id&gt;/tracks (a station's songs:
 * an artist station plays the artist's songs, a genre station those of the genre's artists; up to
 * limit=). A station's id is its artist's or genre's number. start() points "music.deezer.base" at
 * it.
 */
public class DeezerRadioServer {
    // id, name, artist ids
    static final String[][] GENRES = {
            {"132", "Pop", "sp_7ona sp_9mio"},
            {"466", "Folk", "sp_2kestrel sp_4tides"},
            {"152", "Rock", "sp_5aurora sp_4tides"},
    };

    private HttpServer server;

    public static DeezerRadioServer start() throws IOException {
        DeezerRadioServer deezer = new DeezerRadioServer();
        deezer.server = StandIn.serve(deezer::handle);
        System.setProperty("music.deezer.base", StandIn.base(deezer.server));
        return deezer;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("music.deezer.base");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "").split("/");
        String query = exchange.getRequestURI().getRawQuery();
        String base = StandIn.base(server);
        JsonArray data = new JsonArray();
        if (path.length == 2 && path[0].equals("radio") && path[1].equals("top")) {
            int index = number(StandIn.param(query, "index"), 0);
            int limit = number(StandIn.param(query, "limit"), 25);
            for (int i = index; i < Catalogue.ARTISTS.length && i < index + limit; i++) {
                data.add(station(Catalogue.ARTISTS[i][1], Catalogue.ARTISTS[i][2], base));
            }
        } else if (path.length == 2 && path[0].equals("radio") && path[1].equals("genres")) {
            for (String[] genre : GENRES) {
                JsonArray radios = new JsonArray();
                radios.add(station(genre[0], genre[1], base));
                for (String id : genre[2].split(" ")) {
                    radios.add(station(Catalogue.artist(id)[1], Catalogue.artist(id)[2], base));
                }
                JsonObject category = new JsonObject();
                category.addProperty("id", genre[0]);
                category.addProperty("title", genre[1]);
                category.add("radios", radios);
                data.add(category);
            }
        } else if (path.length == 3 && path[0].equals("radio") && path[2].equals("tracks") && !songsOf(path[1]).isEmpty()) {
            List<String[]> songs = songsOf(path[1]);
            int limit = number(StandIn.param(query, "limit"), 25);
            for (int i = 0; i < songs.size() && i < limit; i++) {
                data.add(track(songs.get(i), i + 1));
            }
        } else {
            StandIn.send(exchange, 404, "{\"error\":{\"type\":\"DataException\",\"message\":\"no data\",\"code\":800}}", "application/json");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("data", data);
        body.addProperty("total", data.size());
        StandIn.send(exchange, 200, body.toString(), "application/json");
    }

    /** The songs of a station: an artist's, or those of a genre's artists. */
    private static List<String[]> songsOf(String stationId) {
        List<String[]> songs = new ArrayList<>();
        for (String[] genre : GENRES) {
            if (genre[0].equals(stationId)) {
                for (String id : genre[2].split(" ")) {
                    songs.addAll(Catalogue.songsOf(Catalogue.artist(id)));
                }
            }
        }
        String[] artist = Catalogue.artist(stationId);
        if (artist != null && artist[1].equals(stationId)) {
            songs.addAll(Catalogue.songsOf(artist));
        }
        return songs;
    }

    private static JsonObject station(String id, String title, String base) {
        JsonObject radio = new JsonObject();
        radio.addProperty("id", id);
        radio.addProperty("title", title);
        radio.addProperty("picture_big", "");
        radio.addProperty("tracklist", base + "/radio/" + id + "/tracks");
        return radio;
    }

    /** A song in the track shape; rank is its place in the station. */
    private static JsonObject track(String[] song, int rank) {
        String[] album = Catalogue.albumOf(song);
        String[] artist = Catalogue.artistOf(song);
        JsonObject artistJson = new JsonObject();
        artistJson.addProperty("id", artist[1]);
        artistJson.addProperty("name", artist[2]);
        artistJson.addProperty("picture_big", "");
        JsonObject albumJson = new JsonObject();
        albumJson.addProperty("id", album[1]);
        albumJson.addProperty("title", album[2]);
        albumJson.addProperty("cover_medium", "");
        JsonObject track = new JsonObject();
        track.addProperty("id", song[1]);
        track.addProperty("title", song[3]);
        track.addProperty("title_short", song[3]);
        track.addProperty("isrc", song[2]);
        track.addProperty("duration", Integer.parseInt(song[6]));
        track.addProperty("release_date", album[4]);
        track.addProperty("disk_number", 1);
        track.addProperty("track_position", Integer.parseInt(song[5]));
        track.addProperty("rank", rank);
        track.add("artist", artistJson);
        track.add("album", albumJson);
        return track;
    }

    private static int number(String value, int otherwise) {
        return value.isEmpty() ? otherwise : Integer.parseInt(value);
    }
}
