/*
 * Looks up a track on Musixmatch and turns the reply into a Lyric. It works in two HTTP steps.
 * fetchTrackId sends the track and artist and returns a numeric id, or -1 when nothing usable
 * comes back. fetchLyricByTrackId then asks for that id and passes the "macro_calls" object to
 * parseLyric. parseLyric combines the track, lyrics and subtitles sub-responses. fetchLyric is the
 * entry point: it first checks that MusixmatchConfig is ready, and each step logs its failure and
 * returns a sentinel instead of throwing.
 */
package com.galvalia.music.base.lyrics.request;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.util.LyricParsers;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import http.HttpClientHolder;
import config.MusixmatchConfig;
import app.resources.StringIds;

public class MusixmatchLyricProvider implements LyricProvider {

    /**
     * Runs a blocking request on the caller's thread and reads the whole body into memory before
     * parsing. It returns -1 in four cases: the body is shorter than 20 characters, parsing
     * throws, the track is instrumental, or the reply cannot be matched at all. Callers test for
     * exactly -1.
     */
    private static int fetchTrackId(String track, String artist) {
        SLogger.d("start to request lyric track info, url: " + MusixmatchConfig.buildTrackUrl(track, artist));
        Request request = new Request.Builder()
                .header("User-Agent", MusixmatchConfig.USER_AGENT)
                .url(MusixmatchConfig.buildTrackUrl(track, artist))
                .get().build();
        Call call = HttpClientHolder.getInstance().getClient().newCall(request);
        InputStream is = null;
        String result = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Response response = call.execute();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            is = new BufferedInputStream(response.body().byteStream());
            while ((read = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            result = new String(byteArrayOutputStream.toByteArray());
            // Bodies under 20 characters are not parsed. They fall through to the logging and
            // Unauthorized check below and return -1.
            if (result.length() >= 20) {
                // skip any prefix before the JSON body
                while (!result.startsWith("{")) {
                    result = result.substring(1);
                }
                JSONObject trackJson = new JSONObject(result)
                        .getJSONObject("message")
                        .getJSONObject("body")
                        .getJSONObject("track");
                int trackId = trackJson.getInt("track_id");
                int instrumental = trackJson.getInt("instrumental");
                // An instrumental track is treated like a failed match, so the caller never
                // requests lyrics for it.
                if (instrumental == 1) {
                    SLogger.e("request lyric track info completed, invalid trackId: " + trackId);
                    return -1;
                }
                SLogger.d("request lyric track info completed, trackId: " + trackId);
                return trackId;
            }
        } catch (Exception e) {
            SLogger.e("request lyric track info error, response:[" + result + "]", e);
        } finally {
            // Both streams are closed separately, and close errors are ignored. A failure closing
            // one stream cannot hide the result already returned or stop the other from closing.
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e) {

                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e1) {

                }
            }
        }
        SLogger.e("request lyric track info completed, response: [" + result + "]");
        // Only a hex hash of the secret is logged. The first argument appears to be a 60-second
        // window for this report.
        if (result.contains("Unauthorized")) {
            String secretKey = MusixmatchConfig.getSecret();
            // log only a fingerprint of the secret, not the secret itself
            SLogger.seu(60 * 1000L, "Musixmatch secret maybe expired", "key",
                    secretKey == null ? null : Integer.toHexString(secretKey.hashCode()));
        }
        return -1;
    }

    /**
     * Lists the target languages of translations that are at least 66% complete, in array order.
     * It returns an empty array when the status field is absent or is not a JSON array. A
     * malformed entry (missing "perc" or "to") throws JSONException to the caller.
     */
    private static String[] parseTranslationLanguages(JSONObject trackBody) throws JSONException {
        if (!trackBody.has("track_lyrics_translation_status")
                || !(trackBody.get("track_lyrics_translation_status") instanceof JSONArray)) {
            return new String[0];
        }
        List<String> translateLanguages = new ArrayList<>();
        JSONArray translationStatusArray = trackBody.getJSONArray("track_lyrics_translation_status");
        String source = null;
        for (int i = 0; i < translationStatusArray.length(); i++) {
            JSONObject statusItem = translationStatusArray.getJSONObject(i);
            double perc = statusItem.getDouble("perc");
            // Example: entries with perc 0.5, 0.7 and 1.0 add only the second and third "to"
            // values.
            if (perc < 0.66) {
                continue;
            }
            if (source == null) {
                source = statusItem.getString("from");
            }
            String to = statusItem.getString("to");
            translateLanguages.add(to);
        }
        if (translateLanguages.size() > 0) {
            return translateLanguages.toArray(new String[translateLanguages.size()]);
        } else {
            return new String[0];
        }
    }

    /**
     * Expects the object holding "matcher.track.get", "track.lyrics.get" and
     * "track.subtitles.get". It returns a full Lyric only when time-synced lines parse into a
     * non-empty list. It returns a placeholder when the lyrics are restricted, and null otherwise.
     * Any missing key throws inside the try and also ends in null.
     */
    private static Lyric parseLyric(JSONObject response) {
        try {
            JSONObject trackMessage = response.getJSONObject("matcher.track.get").getJSONObject("message");
            int trackStatus = trackMessage.getJSONObject("header").getInt("status_code");
            // A non-200 track status stops here, before the lyrics and subtitles parts are read.
            if (trackStatus != 200) {
                SLogger.d("request lyric completed but got invalid response: [" + response.toString() + "]");
                return null;
            }
            JSONObject trackJson = trackMessage.getJSONObject("body").getJSONObject("track");
            String[] translateLanguages = parseTranslationLanguages(trackJson);

            JSONObject lyricMessage = response.getJSONObject("track.lyrics.get").getJSONObject("message");
            int status = lyricMessage.getJSONObject("header").getInt("status_code");
            if (status == 200) {
                JSONObject lyricJson = lyricMessage.getJSONObject("body").getJSONObject("lyrics");
                // A missing "restricted" flag counts as unrestricted.
                if (!lyricJson.has("restricted") || lyricJson.getInt("restricted") == 0) {
                    String lyricBody = lyricJson.getString("lyrics_body");
                    String lyricCopyright = lyricJson.getString("lyrics_copyright");

                    JSONObject subtitleData = response.getJSONObject("track.subtitles.get").getJSONObject("message");
                    List<Lyric.Line> timeSyncLyrics = null;
                    // The subtitle body is read only when it is a JSON object. Availability and
                    // restriction flags default to allowed when absent.
                    if (subtitleData.get("body") instanceof JSONObject) {
                        JSONObject subtitleBody = subtitleData.getJSONObject("body");
                        if ((!subtitleBody.has("available") || subtitleBody.getInt("available") == 1)
                                && (!subtitleBody.has("restricted") || subtitleBody.getInt("restricted") == 0)) {
                            // Only the first subtitle in the list is used.
                            JSONObject subtitle = subtitleBody.getJSONArray("subtitle_list").getJSONObject(0).getJSONObject("subtitle");
                            String subtitleContent = subtitle.getString("subtitle_body");
                            timeSyncLyrics = LyricParsers.parse(subtitleContent);
                        }
                    }
                    // Plain lyrics with no time-synced subtitles do not produce a Lyric. Execution
                    // falls through to the restricted check, which fails when restricted is 0, so
                    // the method returns null.
                    if (!CollectionUtils.isEmpty(timeSyncLyrics)) {
                        Lyric lyric = new Lyric();
                        lyric.source = "MX";
                        lyric.artist = trackJson.optString("artist_name");
                        lyric.trackName = trackJson.optString("track_name");
                        lyric.lrcLineList = timeSyncLyrics;
                        lyric.lineBody = lyricBody;
                        lyric.copyright = lyricCopyright;
                        lyric.albumCover = trackJson.optString("album_coverart_500x500");
                        // Arrays.asList gives a fixed-size list backed by the array, so adding to
                        // translateStatus would throw.
                        lyric.translateStatus = java.util.Arrays.asList(translateLanguages);
                        SLogger.d("request lyric successful");
                        return lyric;
                    } else {
                        SLogger.e("request lyric error, cannot parse lyric, value:" + subtitleData);
                    }
                }
                // optInt yields 0 when the flag is absent, so only an explicit 1 builds this
                // placeholder.
                if (lyricJson.optInt("restricted") == 1) {
                    SLogger.w("request lyric complete but not authorized");
                    Lyric lyric = new Lyric();
                    lyric.artist = trackJson.optString("artist_name");
                    lyric.trackName = trackJson.optString("track_name");
                    lyric.albumCover = trackJson.optString("album_coverart_500x500");
                    lyric.isAuthorized = false;
                    // The placeholder carries one line at 5000 ms, whose text is the localized
                    // restriction message, so a synced-lyrics view still has something to show.
                    lyric.lineBody = Framework.getContext().getString(StringIds.LYRIC_RESTRICTED);
                    List<Lyric.Line> linesInfo = new ArrayList<>();
                    linesInfo.add(new Lyric.Line(5 * 1000L, lyric.lineBody));
                    lyric.lrcLineList = linesInfo;
                    return lyric;
                }
            }
        } catch (Exception e) {
            SLogger.e("request lyric error, response:" + response.toString(), e);
        }
        SLogger.e("request lyric error, cannot parse response[" + response + "]");
        return null;
    }

    /**
     * Mirrors fetchTrackId's read, prefix trimming and 20-character rule. It returns null on any
     * failure, including when parseLyric itself returns null.
     */
    private static Lyric fetchLyricByTrackId(int trackId) {
        SLogger.d("request lyric, url: " + MusixmatchConfig.buildLyricUrl(trackId));
        Request request = new Request.Builder()
                .url(MusixmatchConfig.buildLyricUrl(trackId))
                .header("User-Agent", MusixmatchConfig.USER_AGENT)
                .get().build();
        Call call = HttpClientHolder.getInstance().getClient().newCall(request);
        InputStream is = null;
        String result = "";
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            Response response = call.execute();
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            is = new BufferedInputStream(response.body().byteStream());
            while ((read = is.read(buffer)) != -1) {
                byteArrayOutputStream.write(buffer, 0, read);
            }
            result = new String(byteArrayOutputStream.toByteArray());
            if (result.length() >= 20) {
                // skip any prefix before the JSON body
                while (!result.startsWith("{")) {
                    result = result.substring(1);
                }
                // parseLyric receives only the "macro_calls" object, which holds the three
                // sub-responses it reads.
                JSONObject lyricResponse = new JSONObject(result).getJSONObject("message").getJSONObject("body").getJSONObject("macro_calls");
                return parseLyric(lyricResponse);
            }
        } catch (Exception e) {
            SLogger.e("request lyric error", e);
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
                } catch (Exception e1) {

                }
            }
        }
        SLogger.e("request lyric error, response: [" + result + "]");
        return null;
    }

    @Override
    public Lyric fetchLyric(String track, String artist) {
        if (!MusixmatchConfig.isConfigReady()) {
            SLogger.e("request lyric but config is not ready");
            return null;
        }
        // A -1 id covers every lookup failure, including instrumental tracks and unreadable
        // replies.
        int trackId = MusixmatchLyricProvider.fetchTrackId(track, artist);
        if (trackId == -1) {
            SLogger.e("cannot find music track id", "track", track, "artist", artist);
            return null;
        }
        Lyric lyric = fetchLyricByTrackId(trackId);
        // An invalid Lyric is still returned; the check only decides which message is logged.
        if (lyric == null || !lyric.isValid()) {
            SLogger.e("cannot find lyric by MX", "track", track, "artist", artist);
        } else {
            SLogger.d("load lyric by MX");
        }
        return lyric;
    }
}
