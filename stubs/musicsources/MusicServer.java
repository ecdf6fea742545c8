package musicsources;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import matchserver.LocalMatchServer;

/**
 * Stand-in for the app's own music server (its catalogue of albums, artists, songs and playlists,
 * and its developer-token service), which is not reachable here. A small local HTTP server over
 * the shared catalogue (Catalogue) that answers what api.ArtistApi asks, in the JSON of the app's
 * models: album, artist, track and playlist by id (an id of the "sp_" form or the Apple
 * catalogue's number), artist/albums, artist/views (the artist page: top songs, albums, singles,
 * the artist's playlist and the description), search/albums, search/artists and search/songs. An
 * artist that the chart server has photos of gets the first as avatar. api/apple/token hands out
 * a developer token that AppleCatalogueServer accepts. It also stands in for the Spotify-sourced
 * catalogue (api.CoverFetcher): the same paths, plus categories and category/playlists (a page of
 * the catalogue's categories, and of a category's playlists: its artists' albums and playlists,
 * or for the new releases the albums newest first, by offset and limit). start() points
 * "music.server.base" (read once as the app starts: server.ServerConfig) and "music.spotify.base"
 * at it.
 */
public class MusicServer {
    /** The developer tokens handed out; the Apple catalogue stand-in accepts these. */
    static final Set<String> TOKENS = ConcurrentHashMap.newKeySet();

    private HttpServer server;

    public static MusicServer start() throws IOException {
        MusicServer music = new MusicServer();
        music.server = StandIn.serve(music::handle);
        System.setProperty("music.server.base", StandIn.base(music.server));
        System.setProperty("music.spotify.base", StandIn.base(music.server));
        return music;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("music.server.base");
        System.clearProperty("music.spotify.base");
    }

    /**
     * A new developer token, as api/apple/token hands out; the app uses the one token for the
     * recognition service too, so while the match server stand-in runs, the token is its.
     */
    public static String issueToken() {
        LocalMatchServer match = LocalMatchServer.started();
        String token = match != null ? match.issueToken() : UUID.randomUUID().toString();
        TOKENS.add(token);
        return token;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
        String query = exchange.getRequestURI().getRawQuery();
        String id = StandIn.param(query, "id");
        if (path.equals("api/apple/token")) {
            StandIn.send(exchange, 200, issueToken(), "text/plain");
            return;
        }
        JsonElement body = null;
        String[] artist = Catalogue.artist(id);
        if (path.equals("album") && Catalogue.album(id) != null) {
            body = album(Catalogue.album(id), true);
        } else if (path.equals("artist") && artist != null) {
            body = artist(artist);
        } else if (path.equals("track") && Catalogue.song(id) != null) {
            body = song(Catalogue.song(id));
        } else if (path.equals("playlist") && Catalogue.album(id) != null) {
            body = playlist(Catalogue.album(id));
        } else if (path.equals("playlist") && id.startsWith("sp_pl_") && Catalogue.artist(id.substring(6)) != null) {
            body = playlist(Catalogue.artist(id.substring(6)));
        } else if (path.equals("artist/albums") && artist != null) {
            body = albums(artist, null);
        } else if (path.equals("artist/views") && artist != null) {
            JsonObject views = new JsonObject();
            JsonArray songs = new JsonArray();
            for (String[] song : Catalogue.songsOf(artist)) {
                songs.add(song(song));
            }
            views.add("topSongModelList", songs);
            views.add("featureAlbumInfoList", albums(artist, "album"));
            views.add("singleAlbumInfoList", albums(artist, "single"));
            JsonArray playlists = new JsonArray();
            playlists.add(playlist(artist));
            views.add("playlistInfoList", playlists);
            views.addProperty("description", artist[4]);
            body = views;
        } else if (path.equals("categories") || path.equals("category/playlists")) {
            JsonArray all = new JsonArray();
            for (String[] category : Catalogue.CATEGORIES) {
                if (path.equals("categories")) {
                    JsonObject info = new JsonObject();
                    info.addProperty("id", category[0]);
                    info.addProperty("title", category[1]);
                    info.addProperty("artworkUrl", "");
                    all.add(info);
                } else if (category[0].equals(id) && category[2].isEmpty()) {
                    String[][] albums = Catalogue.ALBUMS.clone();
                    Arrays.sort(albums, (a, b) -> b[4].compareTo(a[4]));
                    for (String[] album : albums) {
                        all.add(playlist(album));
                    }
                } else if (category[0].equals(id)) {
                    for (String artistId : category[2].split(" ")) {
                        for (String[] album : Catalogue.ALBUMS) {
                            if (album[3].equals(artistId)) {
                                all.add(playlist(album));
                            }
                        }
                        all.add(playlist(Catalogue.artist(artistId)));
                    }
                }
            }
            int offset = Integer.parseInt("0" + StandIn.param(query, "offset"));
            int limit = Integer.parseInt("0" + StandIn.param(query, "limit"));
            JsonArray items = new JsonArray();
            for (int i = offset; i < Math.min(all.size(), offset + limit); i++) {
                items.add(all.get(i));
            }
            JsonObject page = new JsonObject();
            page.add("items", items);
            page.addProperty("hasMore", offset + limit < all.size());
            body = all.isEmpty() ? null : page;
        } else if (path.startsWith("search/")) {
            String q = StandIn.param(query, "q");
            JsonArray found = new JsonArray();
            int limit = StandIn.param(query, "limit").isEmpty() ? 20 : Integer.parseInt(StandIn.param(query, "limit"));
            for (String[] row : path.equals("search/albums") ? Catalogue.ALBUMS
                    : path.equals("search/artists") ? Catalogue.ARTISTS : Catalogue.SONGS) {
                if (found.size() >= limit) {
                    break;
                }
                if (path.equals("search/albums") && Catalogue.matches(row[2] + " " + Catalogue.artist(row[3])[2], q)) {
                    found.add(album(row, false));
                } else if (path.equals("search/artists") && Catalogue.matches(row[2], q)) {
                    found.add(artist(row));
                } else if (path.equals("search/songs") && Catalogue.matches(row[3] + " " + Catalogue.artistOf(row)[2], q)) {
                    found.add(song(row));
                }
            }
            body = path.matches("search/(albums|artists|songs)") ? found : null;
        }
        StandIn.send(exchange, body == null ? 404 : 200, body == null ? "" : body.toString(), "application/json");
    }

    private static JsonObject artist(String[] artist) {
        JsonObject info = new JsonObject();
        info.addProperty("thirdArtistId", artist[0]);
        info.addProperty("name", artist[2]);
        String photos = System.getProperty("music.artistpic.base", "");
        info.addProperty("avatarUrl", artist[3].isEmpty() || photos.isEmpty() ? ""
                : photos + "/pic/" + artist[3] + "/1.png?width=500&height=500");
        int albums = 0;
        for (String[] album : Catalogue.ALBUMS) {
            albums += album[3].equals(artist[0]) ? 1 : 0;
        }
        info.addProperty("numOfAlbum", albums);
        info.addProperty("numOfTrack", Catalogue.songsOf(artist).size());
        info.addProperty("description", artist[4]);
        info.addProperty("apiSource", "spotify");
        return info;
    }

    private static JsonObject album(String[] album, boolean withSongs) {
        JsonObject info = new JsonObject();
        info.addProperty("thirdAlbumId", album[0]);
        info.addProperty("name", album[2]);
        info.addProperty("artworkUrl", "");
        info.addProperty("artist", Catalogue.artist(album[3])[2]);
        info.add("artistInfo", artist(Catalogue.artist(album[3])));
        info.addProperty("apiSource", "spotify");
        info.addProperty("releaseDate", album[4]);
        JsonArray songs = new JsonArray();
        for (String[] song : Catalogue.SONGS) {
            if (song[4].equals(album[0])) {
                songs.add(song(song));
            }
        }
        info.addProperty("numOfSongs", songs.size());
        if (withSongs) {
            info.add("tSongInfoList", songs);
        }
        return info;
    }

    /** The artist's albums, or only those of one type ("album" or "single"). */
    private static JsonArray albums(String[] artist, String type) {
        JsonArray list = new JsonArray();
        for (String[] album : Catalogue.ALBUMS) {
            if (album[3].equals(artist[0]) && (type == null || type.equals(album[5]))) {
                list.add(album(album, false));
            }
        }
        return list;
    }

    private static JsonObject song(String[] song) {
        String[] album = Catalogue.albumOf(song);
        JsonObject info = new JsonObject();
        info.addProperty("thirdTrackId", song[0]);
        info.addProperty("isrc", song[2]);
        info.addProperty("trackName", song[3]);
        info.addProperty("artistName", Catalogue.artistOf(song)[2]);
        info.addProperty("albumName", album[2]);
        info.addProperty("artworkUrl", "");
        info.addProperty("releaseDate", album[4]);
        info.addProperty("durationInMillis", Long.parseLong(song[6]) * 1000);
        info.addProperty("trackNumber", Integer.parseInt(song[5]));
        info.add("artistInfo", artist(Catalogue.artistOf(song)));
        JsonObject albumInfo = new JsonObject();
        albumInfo.addProperty("thirdAlbumId", album[0]);
        albumInfo.addProperty("name", album[2]);
        albumInfo.addProperty("apiSource", "spotify");
        info.add("albumInfo", albumInfo);
        return info;
    }

    /** An album as a playlist of type "album", or an artist's playlist of all their songs. */
    private static JsonObject playlist(String[] row) {
        boolean album = Catalogue.album(row[0]) != null;
        String[] artist = album ? Catalogue.artist(row[3]) : row;
        JsonObject info = new JsonObject();
        info.addProperty("thirdId", album ? row[0] : "sp_pl_" + artist[0]);
        info.addProperty("name", album ? row[2] : "This is " + artist[2]);
        info.addProperty("artworkUrl", "");
        info.addProperty("artist", artist[2]);
        info.add("artistInfo", artist(artist));
        info.addProperty("playlistType", album ? "album" : "playlist");
        info.addProperty("source", "spotify");
        JsonArray songs = new JsonArray();
        for (String[] song : Catalogue.songsOf(artist)) {
            if (!album || song[4].equals(row[0])) {
                songs.add(song(song));
            }
        }
        info.addProperty("numOfSongs", songs.size());
        info.add("songInfoList", songs);
        return info;
    }
}
