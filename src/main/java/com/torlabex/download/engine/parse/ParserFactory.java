package com.torlabex.download.engine.parse;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.torlabex.download.engine.model.TPlaylistInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ArtistApi;

/**
 * The music parse engines by source name ("spotify", "apple", "tidal", ...), registered at start
 * by RegisterParseTask. A pasted playlist link goes to the first engine that accepts it.
 */
public final class ParserFactory {

    /** A parser of one music source's playlist links. */
    public interface ParseEngine {
        /** Whether the link is a playlist (or album) of this source. */
        boolean accept(String url);

        /** The link's playlist with its songs, or null when it can't be read. Blocks. */
        TPlaylistInfo parse(String url);
    }

    private static final Map<String, ParseEngine> engines = new ConcurrentHashMap<>();

    private ParserFactory() {
    }

    public static void registerParseEngine(String source, ParseEngine engine) {
        engines.put(source, engine);
    }

    /** The playlist of a pasted link, or null when no engine accepts or reads it. */
    public static TPlaylistInfo parse(String url) {
        for (ParseEngine engine : engines.values()) {
            if (engine.accept(url)) {
                return engine.parse(url);
            }
        }
        return null;
    }

    /** The given group of the pattern's first match in the text, or null. */
    public static String find(Pattern pattern, String text, int group) {
        Matcher matcher = pattern.matcher(text);
        return matcher.find() ? matcher.group(group) : null;
    }

    /** A playlist or album of the music catalogue (ArtistApi), waiting up to 10 seconds. */
    public static TPlaylistInfo fetchCatalogPlaylist(String thirdId, String playlistType) {
        TPlaylistInfo request = new TPlaylistInfo();
        request.thirdId = thirdId;
        request.playlistType = playlistType;
        TPlaylistInfo[] result = new TPlaylistInfo[1];
        CountDownLatch latch = new CountDownLatch(1);
        ArtistApi.getPlaylist(request, new TApiListener<TPlaylistInfo>() {
            @Override
            public void onSuccess(TPlaylistInfo data) {
                result[0] = data;
                latch.countDown();
            }

            @Override
            public void onError(String request, int code, String message) {
                latch.countDown();
            }
        });
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return result[0];
    }
}
