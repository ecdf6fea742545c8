/*
 * Fetches song searches, lyrics and playlists from QQ Music over HTTP and turns the JSON replies
 * into the engine's Lyric and TPlaylistInfo models. searchLyrics drives the main path:
 * searchSongMids finds up to two song mids, then fetchLyric runs once per mid. Each public fetch
 * method fills a format string from MusixmatchConfig, runs the request synchronously on the shared
 * HttpClientHolder client, reads the whole body into memory and passes the text to a private
 * parser. Fetch failures are logged and returned as null rather than thrown, and the class keeps
 * no state of its own.
 */
package app.qqmusic;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.util.LyricParsers;
import com.dalmelia.lib.logger.SLogger;

import config.MusixmatchConfig;
import http.HttpClientHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class QqMusicApi {

    /**
     * Always returns a list, never null: searchSongMids gives null on failure, and
     * CollectionUtils.isEmpty treats that the same as an empty list.
     */
    public static List<Lyric> searchLyrics(String artist, String track) {
        List<String> songMids = searchSongMids(artist, track);
        if (CollectionUtils.isEmpty(songMids)) return new ArrayList<>();

        List<Lyric> lyricList = new ArrayList<>();
        // Each lyric is a separate blocking request made in turn, so the call takes up to two
        // round trips after the search.
        for (String songMid : songMids) {
            Lyric lyric = fetchLyric(songMid);
            // fetchLyric yields null on any network or parse error, and isValid drops lyrics the
            // model rejects; both are skipped without logging, leaving only the warning below when
            // nothing remains.
            if (lyric != null && lyric.isValid()) {
                lyricList.add(lyric);
            }
        }

        if (CollectionUtils.isEmpty(lyricList)) {
            SLogger.w("cannot find lyrics", "source", "QQ", "key",  artist + " " + track);
        }
        return lyricList;
    }

    /**
     * The url argument is substituted into QQ_PLAYLIST_URL_FORMAT, so callers pass whatever that
     * format expects. Returns null when the request, the read or the parse fails.
     */
    public static TPlaylistInfo fetchPlaylist(String url) {
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Request request = new Request.Builder()
                    .url(String.format(MusixmatchConfig.QQ_PLAYLIST_URL_FORMAT, url))
                    .header("Referer", "https://y.qq.com/portal/player.html")
                    .build();
            // execute() blocks the calling thread until the response arrives.
            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            byteArrayOutputStream = new ByteArrayOutputStream();
            is = new BufferedInputStream(response.body().byteStream());
            byte[] buffer = new byte[1024];
            int len;
            // Copies the body in 1 KB chunks until read returns -1 at end of stream.
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            // Bytes are decoded with the platform default charset.
            String content = new String(byteArrayOutputStream.toByteArray());
            return parsePlaylist(content);
        } catch (Exception e) {
            SLogger.e("request QQMusic playlist error", e);
            return null;
        } finally {
            // Close failures are swallowed so they cannot replace the value already being returned
            // or cause an exception to escape.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * The query is name and artist joined by '&' and then URL-encoded, so name "Hello" and artist
     * "Adele" reach the format as "Hello%26Adele". The second argument is always "1". On any
     * failure this returns null, not an empty list.
     */
    public static List<String> searchSongMids(String artist, String name) {
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Request request = new Request.Builder()
                    .url(String.format(MusixmatchConfig.QQ_SEARCH_URL_FORMAT, URLEncoder.encode(name + "&" + artist), "1"))
                    .build();
            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            byteArrayOutputStream = new ByteArrayOutputStream();
            is = new BufferedInputStream(response.body().byteStream());
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            String content = new String(byteArrayOutputStream.toByteArray());
            return parseSongMids(content);
        } catch (Exception e) {
            SLogger.e("request QQMusic song id error", e);
            return null;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * searchLyrics calls this with each mid from searchSongMids. It returns null on any failure,
     * including a reply that lacks a "trans" string.
     */
    public static Lyric fetchLyric(String songId) {
        InputStream is = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Request request = new Request.Builder()
                    .url(String.format(MusixmatchConfig.QQ_LYRIC_URL_FORMAT, songId))
                    .header("Referer", "https://y.qq.com/portal/player.html")
                    .build();
            Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            byteArrayOutputStream = new ByteArrayOutputStream();
            is = new BufferedInputStream(response.body().byteStream());
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer, 0, buffer.length)) != -1) {
                byteArrayOutputStream.write(buffer, 0, len);
            }
            String body = new String(byteArrayOutputStream.toByteArray());
            return parseLyric(body);
        } catch (Exception e) {
            SLogger.e("request QQMusic lyric error", e);
            return null;
        } finally {
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Only the first cdlist entry is read. A missing required field, an empty cdlist or an absent
     * songlist throws inside the try, so the whole playlist comes back as null rather than partly
     * filled.
     */
    private static TPlaylistInfo parsePlaylist(String body) {
        try {
            JSONObject dataJson = new JSONObject(body);
            JSONArray cdListArray = dataJson.getJSONArray("cdlist");
            JSONObject cdJson = cdListArray.getJSONObject(0);
            TPlaylistInfo playlistInfo = new TPlaylistInfo();
            playlistInfo.playlistType = "playlist";
            playlistInfo.source = "other";
            playlistInfo.name = cdJson.getString("dissname");
            playlistInfo.artworkUrl = cdJson.getString("logo");
            // optInt yields 0 when songnum is absent, so this count need not match the size of
            // songInfoList.
            playlistInfo.numOfSongs = cdJson.optInt("songnum");
            playlistInfo.songInfoList = new ArrayList<>();
            JSONArray songArray = cdJson.optJSONArray("songlist");
            for (int i = 0; i < songArray.length(); i++) {
                JSONObject songJson = songArray.getJSONObject(i);
                TSongInfo songInfo = new TSongInfo();
                songInfo.trackName = songJson.getString("songname");
                JSONArray singerArray = songJson.getJSONArray("singer");
                // Only the first singer becomes artistName; a song with an empty singer array
                // throws and voids the whole playlist.
                JSONObject singerJson = singerArray.getJSONObject(0);
                songInfo.artistName = singerJson.getString("name");
                // interval is in seconds; the 1000L factor makes the product a long, so 215
                // becomes 215000 ms.
                songInfo.durationInMillis = songJson.getInt("interval") * 1000L;
                playlistInfo.songInfoList.add(songInfo);
            }
            return playlistInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Expects data.song.itemlist. A missing data or song object throws JSONException, which
     * searchSongMids catches. An absent or empty itemlist gives an empty list.
     */
    private static List<String> parseSongMids(String body) throws JSONException {
        List<String> mids = new ArrayList<>();
        JSONObject dataJson = new JSONObject(body);
        JSONObject songJson = dataJson.getJSONObject("data");
        songJson = songJson.getJSONObject("song");
        JSONArray itemListArray = songJson.optJSONArray("itemlist");
        if (itemListArray == null || itemListArray.length() <= 0) return mids;
        // Only the first two search hits are used
        for (int i = 0; i < Math.min(2, itemListArray.length()); i++) {
            JSONObject itemJson = itemListArray.getJSONObject(i);
            String mid = itemJson.getString("mid");
            mids.add(mid);
        }
        return mids;
    }

    /**
     * Both "lyric" and "trans" must be present or getString throws. lineBody keeps the raw lyric
     * text, lrcLineList holds LyricParsers' lines from it, and transLineList is parsed the same
     * way from the trans text.
     */
    private static Lyric parseLyric(String body) throws JSONException {
        JSONObject jsonObject = new JSONObject(body);
        String lyricBody = jsonObject.getString("lyric");
        List lrcLineList = LyricParsers.parse(lyricBody);

        Lyric lyric = new Lyric();
        lyric.source = "QQ";
        lyric.lrcLineList = lrcLineList;
        lyric.lineBody = lyricBody;
        lyric.transLineList = LyricParsers.parse(jsonObject.getString("trans"));
        return lyric;
    }
}
