/*
 * Looks up lyrics, song details and playlists from a remote music service with blocking HTTP calls
 * and turns the JSON replies into Lyric, TSongInfo and TPlaylistInfo objects. searchLyrics drives
 * the lyric path: searchSongIds posts a search form and keeps up to two ids, then fetchLyric
 * fetches and parses each one. fetchPlaylist reads the playlist JSON and calls fetchSongInfo once
 * per track id. Each fetch method buffers the whole reply in memory and hands the text to a
 * private parser, turning any exception into null. No state is kept between calls apart from the
 * client obtained from HttpClientHolder.
 */
package netease.lyric;

import android.text.TextUtils;

import com.galvalia.music.base.lyrics.request.LyricTranslateHelper;
import com.galvalia.music.base.lyrics.request.NeteaseCrypto;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.model.TPlaylistInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.util.LyricParsers;
import com.dalmelia.lib.logger.SLogger;

import config.MusixmatchConfig;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import http.HttpClientHolder;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NeteaseLyricSource {

    /**
     * Joins the two terms as searchTerm&content (Title and Artist give Title&Artist) and asks for
     * one result at offset zero. Returns the ids from parseSearchIds, possibly empty, or null when
     * the request, the read or the JSON parsing throws.
     */
    public static List searchSongIds(String searchTerm, String content) {
        InputStream inputStream = null;
        ByteArrayOutputStream outContent = null;
        try {
            String key = searchTerm + "&" + content;
            JSONObject requestJson = new JSONObject();
            requestJson.put("s", key);
            requestJson.put("type", 1);
            requestJson.put("limit", 1);
            requestJson.put("offset", 0);
            requestJson.put("csrf_token", "");
            // NeteaseCrypto.buildRequestParams turns the request JSON into form fields, and each
            // entry is copied into the POST body unchanged.
            final Map<String, String> formData = NeteaseCrypto.buildRequestParams(requestJson.toString());
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (String fieldName : formData.keySet()) {
                formBuilder.add(fieldName, formData.get(fieldName));
            }
            final Request request = new Request.Builder()
                    .url(MusixmatchConfig.NE_SEARCH_URL)
                    .post(formBuilder.build()).build();
            final Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            outContent = new ByteArrayOutputStream();
            inputStream = new BufferedInputStream(response.body().byteStream());
            byte[] buff = new byte[1024];
            int length;
            // Copies the body 1024 bytes at a time until read returns -1, so the whole reply is
            // held in memory before parsing.
            while ((length = inputStream.read(buff)) != -1) {
                outContent.write(buff, 0, length);
            }
            byte[] contents = outContent.toByteArray();
            // new String decodes the bytes with the platform default charset.
            return parseSearchIds(new String(contents));
        } catch (Exception e) {
            SLogger.e("request NE song id error", e);
            return null;
        } finally {
            // Close failures are swallowed so they cannot replace the value or null already being
            // returned.
            try {
                if (outContent != null) {
                    outContent.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Requires lrc.lyric; a missing lrc object or lyric field throws JSONException, which
     * fetchLyric turns into null. The tlyric body is optional and parsed only when the default
     * locale's language code contains zh, and its lines go to LyricTranslateHelper with the
     * original body rather than onto the returned Lyric.
     */
    private static Lyric parseLyric(String json) throws JSONException {
        JSONObject rootObj = new JSONObject(json);
        JSONObject lrcObj = rootObj.getJSONObject("lrc");
        String lineBody = lrcObj.getString("lyric");
        List lrcLineList = LyricParsers.parse(lineBody);
        Lyric lyric = new Lyric();
        lyric.source = "NE";
        lyric.lrcLineList = lrcLineList;
        lyric.lineBody = lineBody;

        JSONObject tLyricObj = rootObj.optJSONObject("tlyric");
        if (tLyricObj != null) {
            String tLineBody = tLyricObj.optString("lyric");
            if (!TextUtils.isEmpty(tLineBody)) {
                String language = Locale.getDefault().getLanguage();
                if (language.contains("zh")) {
                    List tLrcLineList = LyricParsers.parse(tLineBody);
                    LyricTranslateHelper.saveLinesForLanguage(lyric.lineBody, tLrcLineList, language);
                }
            }
        }

        return lyric;
    }

    /**
     * Requires a result object, but a missing or empty songs array counts as no match and gives an
     * empty list.
     */
    private static List parseSearchIds(String response) throws JSONException {
        List songIds = new ArrayList();
        JSONObject rootObj = new JSONObject(response);
        JSONObject resultObj = rootObj.getJSONObject("result");
        JSONArray songArray = resultObj.optJSONArray("songs");
        if (songArray != null && songArray.length() > 0) {
            // Takes at most the first two entries: five songs give two ids, one song gives one.
            final int kMaxIdCount = 2;
            for (int i = 0; i < Math.min(kMaxIdCount, songArray.length()); ++i) {
                JSONObject songObj = songArray.getJSONObject(i);
                songIds.add(songObj.getString("id"));
            }
        }
        return songIds;
    }

    /**
     * Fills songId into the NE_LYRIC_URL format string and issues a blocking GET; network and JSON
     * errors are logged and yield null instead of propagating.
     */
    public static Lyric fetchLyric(String songId) {
        InputStream inputStream = null;
        ByteArrayOutputStream outContent = null;
        try {
            final String apiUrl = String.format(MusixmatchConfig.NE_LYRIC_URL, songId);
            final Request request = new Request.Builder()
                    .url(apiUrl)
                    .build();
            final Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            outContent = new ByteArrayOutputStream();
            inputStream = new BufferedInputStream(response.body().byteStream());
            byte[] buff = new byte[1024];
            int length;
            while ((length = inputStream.read(buff)) != -1) {
                outContent.write(buff, 0, length);
            }
            byte[] contents = outContent.toByteArray();
            return parseLyric(new String(contents));
        } catch (Exception e) {
            SLogger.e("request NE lyric error", e);
            return null;
        } finally {
            try {
                if (outContent != null) {
                    outContent.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Fetches lyrics for each found id in turn, keeping only non-null results whose isValid
     * returns true. Returns a list in every case, empty and with a logged warning when nothing
     * matched; each id costs one more blocking request.
     */
    public static List<Lyric> searchLyrics(String trackName, String artist) {
        List<String> songIds = searchSongIds(trackName, artist);
        if (CollectionUtils.isEmpty(songIds)) {
            return new ArrayList<>();
        }

        List<Lyric> lyricList = new ArrayList<>();
        for (String songId : songIds) {
            Lyric lyric = fetchLyric(songId);
            if (lyric != null && lyric.isValid()) {
                lyricList.add(lyric);
            }
        }

        if (CollectionUtils.isEmpty(lyricList)) {
            SLogger.w("cannot find lyrics", "source", "NE", "key", trackName + " " + artist);
        }
        return lyricList;
    }

    /**
     * Builds the URL from NE_PLAYLIST_URL and lets parsePlaylist assemble the result; because
     * parsing fetches every track, one call makes a request for the playlist plus one per track
     * id, all in sequence.
     */
    public static TPlaylistInfo fetchPlaylist(String playlistId) {
        InputStream inputStream = null;
        ByteArrayOutputStream outContent = null;
        try {
            String url = String.format(MusixmatchConfig.NE_PLAYLIST_URL, playlistId);
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            final Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            outContent = new ByteArrayOutputStream();
            inputStream = new BufferedInputStream(response.body().byteStream());
            byte[] buff = new byte[1024];
            int length;
            while ((length = inputStream.read(buff)) != -1) {
                outContent.write(buff, 0, length);
            }
            byte[] contents = outContent.toByteArray();
            return parsePlaylist(new String(contents));
        } catch (Exception e) {
            SLogger.e("request NE playlist error", e);
            return null;
        } finally {
            try {
                if (outContent != null) {
                    outContent.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * name and coverImgUrl are required while trackCount defaults to 0 when absent. Any exception,
     * including a missing playlist object, returns null without a log entry.
     */
    private static TPlaylistInfo parsePlaylist(String json) {
        try {
            JSONObject rootObj = new JSONObject(json);
            JSONObject playlistObj = rootObj.getJSONObject("playlist");
            TPlaylistInfo playlistInfo = new TPlaylistInfo();
            playlistInfo.playlistType = "playlist";
            playlistInfo.source = "other";
            playlistInfo.name = playlistObj.getString("name");
            playlistInfo.artworkUrl = playlistObj.getString("coverImgUrl");
            playlistInfo.numOfSongs = playlistObj.optInt("trackCount");

            playlistInfo.songInfoList = new ArrayList<>();
            // When trackIds is absent optJSONArray returns null, the length call throws, and the
            // whole playlist becomes null.
            JSONArray songsArray = playlistObj.optJSONArray("trackIds");
            for (int i = 0; i < songsArray.length(); ++i) {
                JSONObject songObj = songsArray.getJSONObject(i);
                TSongInfo songInfo = fetchSongInfo(songObj.getString("id"));
                // Tracks whose lookup fails are dropped, so songInfoList can be shorter than
                // numOfSongs: trackCount 10 with two failed lookups leaves eight songs.
                if (songInfo != null) {
                    playlistInfo.songInfoList.add(songInfo);
                }
            }
            return playlistInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads only the first entry of songs and the first of its artists; an empty array or a
     * missing field throws and yields null. duration is read as an int and stored in
     * durationInMillis as given.
     */
    private static TSongInfo parseSongInfo(String json) {
        try {
            JSONObject rootObj = new JSONObject(json);
            JSONArray songsArray = rootObj.getJSONArray("songs");
            JSONObject songObj = songsArray.getJSONObject(0);
            TSongInfo songInfo = new TSongInfo();
            songInfo.trackName = songObj.getString("name");
            JSONArray artistsArray = songObj.getJSONArray("artists");
            JSONObject arObj = artistsArray.getJSONObject(0);
            songInfo.artistName = arObj.getString("name");
            songInfo.durationInMillis = songObj.getInt("duration");
            return songInfo;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same blocking GET-and-buffer steps as fetchLyric, using NE_SONG_URL; a failed request is
     * logged, while a reply that parseSongInfo cannot read returns null silently.
     */
    private static TSongInfo fetchSongInfo(String songId) {
        InputStream inputStream = null;
        ByteArrayOutputStream outContent = null;
        try {
            String url = String.format(MusixmatchConfig.NE_SONG_URL, songId);
            final Request request = new Request.Builder()
                    .url(url)
                    .build();
            final Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute();
            outContent = new ByteArrayOutputStream();
            inputStream = new BufferedInputStream(response.body().byteStream());
            byte[] buff = new byte[1024];
            int length;
            while ((length = inputStream.read(buff)) != -1) {
                outContent.write(buff, 0, length);
            }
            byte[] contents = outContent.toByteArray();
            return parseSongInfo(new String(contents));
        } catch (Exception e) {
            SLogger.e("request NEMusic info error", e);
            return null;
        } finally {
            try {
                if (outContent != null) {
                    outContent.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
            }
        }
    }
}
