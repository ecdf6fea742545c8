package musicsources;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

/**
 * Stand-in for the Apple Music catalogue API (not reachable here). A small local HTTP server over
 * the shared catalogue (Catalogue) that answers the lookups of
 * com.galvalia.music.base.thirdapi.apple.AppleApi in that API's JSON shape ("data" of resources
 * with "attributes" and "relationships"): /v1/catalog/&lt;storefront&gt;/songs?filter[isrc]=
 * (with l=&lt;language tag&gt;, the song's names in that language where the catalogue has them,
 * as LyricLoader asks for a song's local-language title), /songs/&lt;id&gt; and
 * /search?types=songs|artists&amp;term=. A request without a developer token that the music
 * server stand-in (MusicServer, api/apple/token) handed out gets 401. start() points
 * "music.apple.base" at it.
 */
public class AppleCatalogueServer {
    private HttpServer server;

    public static AppleCatalogueServer start() throws IOException {
        AppleCatalogueServer apple = new AppleCatalogueServer();
        apple.server = StandIn.serve(apple::handle);
        System.setProperty("music.apple.base", StandIn.base(apple.server));
        return apple;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("music.apple.base");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String auth = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        if (!auth.startsWith("Bearer ") || !MusicServer.TOKENS.contains(auth.substring(7))) {
            StandIn.send(exchange, 401, "{\"errors\":[{\"status\":\"401\",\"title\":\"Unauthorized\"}]}", "application/json");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getRawQuery();
        String language = StandIn.param(query, "l");
        JsonObject body = null;
        if (path.length == 5 && path[4].equals("songs")) {
            JsonArray data = new JsonArray();
            for (String[] song : Catalogue.SONGS) {
                if (song[2].equalsIgnoreCase(StandIn.param(query, "filter[isrc]"))) {
                    data.add(song(song, language));
                }
            }
            body = new JsonObject();
            body.add("data", data);
        } else if (path.length == 6 && path[4].equals("songs") && Catalogue.song(path[5]) != null) {
            body = new JsonObject();
            body.add("data", new JsonArray());
            body.getAsJsonArray("data").add(song(Catalogue.song(path[5]), language));
        } else if (path.length == 5 && path[4].equals("search")) {
            String term = StandIn.param(query, "term");
            int limit = StandIn.param(query, "limit").isEmpty() ? 10 : Integer.parseInt(StandIn.param(query, "limit"));
            JsonObject results = new JsonObject();
            for (String type : StandIn.param(query, "types").split(",")) {
                JsonArray data = new JsonArray();
                for (String[] row : type.equals("artists") ? Catalogue.ARTISTS : Catalogue.SONGS) {
                    boolean hit = type.equals("artists") ? Catalogue.matches(row[2], term)
                            : Catalogue.matches(row[3] + " " + Catalogue.artistOf(row)[2], term);
                    if (hit && data.size() < limit) {
                        data.add(type.equals("artists") ? artist(row) : song(row, language));
                    }
                }
                JsonObject found = new JsonObject();
                found.add("data", data);
                results.add(type, found);
            }
            body = new JsonObject();
            body.add("results", results);
        }
        StandIn.send(exchange, body == null ? 404 : 200, body == null ? "" : body.toString(), "application/json");
    }

    private static JsonObject song(String[] song, String language) {
        String[] album = Catalogue.albumOf(song);
        String[] artist = Catalogue.artistOf(song);
        // the song's own names when its own language is asked for
        String[] names = !language.isEmpty() && language.startsWith(song[7] + "-")
                ? Catalogue.ownNames(song) : new String[]{song[3], artist[2]};
        JsonObject attributes = new JsonObject();
        attributes.addProperty("name", names[0]);
        attributes.addProperty("artistName", names[1]);
        attributes.addProperty("albumName", album[2]);
        attributes.addProperty("isrc", song[2]);
        attributes.addProperty("durationInMillis", Long.parseLong(song[6]) * 1000);
        attributes.addProperty("releaseDate", album[4]);
        attributes.addProperty("trackNumber", Integer.parseInt(song[5]));
        JsonObject relationships = new JsonObject();
        relationships.add("artists", reference(artist[1]));
        relationships.add("albums", reference(album[1]));
        JsonObject resource = new JsonObject();
        resource.addProperty("id", song[1]);
        resource.addProperty("type", "songs");
        resource.add("attributes", attributes);
        resource.add("relationships", relationships);
        return resource;
    }

    private static JsonObject artist(String[] artist) {
        JsonObject attributes = new JsonObject();
        attributes.addProperty("name", artist[2]);
        JsonObject resource = new JsonObject();
        resource.addProperty("id", artist[1]);
        resource.addProperty("type", "artists");
        resource.add("attributes", attributes);
        return resource;
    }

    /** {"data":[{"id":id}]} */
    private static JsonObject reference(String id) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", id);
        JsonObject relation = new JsonObject();
        relation.add("data", new JsonArray());
        relation.getAsJsonArray("data").add(entry);
        return relation;
    }
}
