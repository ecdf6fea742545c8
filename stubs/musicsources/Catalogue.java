package musicsources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in data: the small music catalogue that the stand-ins of this folder share, so that the
 * same artists and songs line up across the lyric sources, the app's music catalogue and the Apple
 * catalogue (and with the chart server's artists and the site stand-in's songs). The answers are
 * computed from these rows.
 */
final class Catalogue {
    // id, Apple id, name, chart server photo id ("" for none), description
    static final String[][] ARTISTS = {
            {"sp_4tides", "1104", "The Tides", "4tides", "A four-piece band from the coast whose songs are about the sea."},
            {"sp_7ona", "1107", "Ona", "7ona", "A singer and songwriter who writes in French and English."},
            {"sp_2kestrel", "1102", "Kestrel", "2kestrel", "A duo playing slow folk songs about the road."},
            {"sp_9mio", "1109", "Mio", "", "A singer from Tokyo."},
            {"sp_5aurora", "1105", "Aurora Lane", "", "A band that plays songs about rivers and lights."},
    };

    // id, Apple id, name, artist id, release date, "album" or "single"
    static final String[][] ALBUMS = {
            {"sp_al1", "2201", "Harbour", "sp_4tides", "2024-03-01", "album"},
            {"sp_al2", "2202", "Low Water", "sp_4tides", "2025-06-13", "single"},
            {"sp_al3", "2203", "Paper Moon", "sp_7ona", "2023-09-22", "album"},
            {"sp_al4", "2204", "North Road", "sp_2kestrel", "2022-05-06", "album"},
            {"sp_al5", "2205", "Dawn", "sp_9mio", "2024-01-17", "single"},
            {"sp_al6", "2206", "Northern Lights", "sp_5aurora", "2021-10-01", "album"},
    };

    // id, Apple id, ISRC, title, album id, track number, seconds, lyric language, flags
    // ("instrumental", "restricted": no licence to show the lyric on the Musixmatch source),
    // lyric (LRC), names in the song's own language (title|artist), or "" where they are the same
    static final String[][] SONGS = {
            {"sp_tr1", "3301", "USAB02400011", "Harbour Lights", "sp_al1", "1", "214", "en", "",
                    "[00:05.00]The harbour lights are calling\n[00:11.00]I come home from the sea\n[00:17.50]The wind is in my heart", ""},
            {"sp_tr2", "3302", "USAB02400012", "Low Tide", "sp_al1", "2", "187", "en", "",
                    "[00:04.00]Low water in the river\n[00:09.00]We wait for the rain", ""},
            {"sp_tr3", "3303", "USAB02500013", "Low Water", "sp_al2", "1", "188", "en", "restricted",
                    "[00:03.00]We wait for the water\n[00:08.00]The night is low", ""},
            {"sp_tr4", "3304", "FRAB02300014", "Paper Moon", "sp_al3", "1", "201", "fr", "",
                    "[00:06.00]La lune de papier\n[00:12.00]Je chante dans la nuit\n[00:18.00]Le vent et la mer", ""},
            {"sp_tr5", "3305", "USAB02200015", "North Road", "sp_al4", "1", "230", "en", "",
                    "[00:03.00]On the north road\n[00:08.00]I walk in the night", ""},
            {"sp_tr6", "3306", "USAB02200016", "Slow Rain", "sp_al4", "2", "176", "", "instrumental", "", ""},
            {"sp_tr7", "3307", "JPAB02400001", "Dawn", "sp_al5", "1", "199", "ja", "",
                    "[00:05.00]Yoake no sora\n[00:10.00]Hikari no naka de", "Yoake|Mio Sora"},
            {"sp_tr8", "3308", "USAB02100018", "Glass River", "sp_al6", "1", "221", "en", "",
                    "[00:07.00]The river is made of glass\n[00:13.00]The light on the water", ""},
    };

    // id, title, its artists' ids (their albums and "This is" playlists are the category's playlists;
    // none: the catalogue's albums, newest first). The ids are AppServer's releases' and the app's
    // ("toplists" is its "All"); the app leaves this list's Charts and New Releases out (its own
    // rows show them).
    static final String[][] CATEGORIES = {
            {"toplists", "Charts", "sp_4tides sp_7ona sp_2kestrel sp_9mio sp_5aurora"},
            {"charts", "Charts", "sp_4tides sp_7ona sp_2kestrel sp_9mio sp_5aurora"},
            {"https://api.spotify.com/v1/views/new-releases-page", "New Releases", ""},
            {"pop", "Pop", "sp_7ona sp_9mio sp_5aurora"},
            {"rock", "Rock", "sp_4tides"},
            {"folk", "Folk", "sp_2kestrel"},
    };

    private Catalogue() {
    }

    static String[] artist(String id) {
        for (String[] artist : ARTISTS) {
            if (artist[0].equals(id) || artist[1].equals(id)) {
                return artist;
            }
        }
        return null;
    }

    static String[] album(String id) {
        for (String[] album : ALBUMS) {
            if (album[0].equals(id) || album[1].equals(id)) {
                return album;
            }
        }
        return null;
    }

    static String[] song(String id) {
        for (String[] song : SONGS) {
            if (song[0].equals(id) || song[1].equals(id)) {
                return song;
            }
        }
        return null;
    }

    static String[] albumOf(String[] song) {
        return album(song[4]);
    }

    static String[] artistOf(String[] song) {
        return artist(albumOf(song)[3]);
    }

    static List<String[]> songsOf(String[] artist) {
        List<String[]> songs = new ArrayList<>();
        for (String[] song : SONGS) {
            if (artistOf(song) == artist) {
                songs.add(song);
            }
        }
        return songs;
    }

    /** The title and artist of a song in its own language: [title, artist]. */
    static String[] ownNames(String[] song) {
        return song[10].isEmpty() ? new String[]{song[3], artistOf(song)[2]} : song[10].split("\\|");
    }

    /** Whether the text holds the query, ignoring case. */
    static boolean matches(String text, String query) {
        return !query.trim().isEmpty() && text.toLowerCase(Locale.ROOT).contains(query.trim().toLowerCase(Locale.ROOT));
    }

    /** Whether a name asked for is this name, ignoring case and spaces around it. */
    static boolean same(String name, String asked) {
        return name.trim().equalsIgnoreCase(asked.trim());
    }
}
