/*
 * Decides whether any of the first search results is the same track as a library item, and caches
 * one of them for later lookup. findBestMatch takes the item's cleaned title, trimmed artist and
 * duration. It rejects candidates by duration first, then by title, then by artist, and returns
 * the first candidate that passes all three. Null candidates are skipped without counting.
 * getCachedSong reads back the first candidate whose duration matched, keyed by item id.
 */
package app.music.metadata;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.util.LyricParsers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TrackMatcher {

    /**
     * Raw map from item id (a boxed Long) to TSongInfo. getCachedSong boxes its long argument the
     * same way, so the keys line up. ConcurrentHashMap rejects null values, but only non-null
     * candidates are ever put here.
     */
    private static final Map matchCache = new ConcurrentHashMap();

    public static TSongInfo getCachedSong(long songId) {
        return (TSongInfo) matchCache.get(songId);
    }

    /**
     * The tolerance grows with refDuration: up to 1 min allows 1 s, up to 3 min allows 2 s, and longer
     * allows 3 s. For example, 200000 ms against 197500 ms differ by 2.5 s and match. A
     * non-positive value on either side returns defaultVal.
     */
    public static boolean isDurationMatch(long refDuration, long candidateDuration, boolean defaultVal) {
        if (refDuration <= 0 || candidateDuration <= 0) {
            return defaultVal;
        }
        long diff = Math.abs(refDuration - candidateDuration);
        // The bounds are inclusive, so a track of exactly 60000 ms still gets only the 1 s
        // tolerance.
        if (refDuration <= DateUtils.MINUTE_IN_MILLIS) {
            return diff <= DateUtils.SECOND_IN_MILLIS;
        }
        if (refDuration <= DateUtils.MINUTE_IN_MILLIS * 3) {
            return diff <= DateUtils.SECOND_IN_MILLIS * 2;
        }
        return diff <= DateUtils.SECOND_IN_MILLIS * 3;
    }

    public static TSongInfo findBestMatch(MusicItemInfo musicItemInfo, List candidates) {
        if (musicItemInfo == null || CollectionUtils.isEmpty(candidates)) {
            return null;
        }
        int tryIndex;

        String trackName = normalizeTitle(musicItemInfo.track);
        String refArtist = trimOrEmpty(musicItemInfo.artist);
        long duration = musicItemInfo.getDurationOfMilliseconds();

        tryIndex = 0;
        for (Object item : candidates) {
            TSongInfo songInfo = (TSongInfo) item;
            if (songInfo == null) {
                continue;
            }
            // Only the first two candidates are considered
            if (++tryIndex > 2) {
                return null;
            }

            String candidateName = normalizeTitle(songInfo.trackName);
            String artistName = trimOrEmpty(songInfo.artistName);
            boolean durationMatch = isDurationMatch(duration, songInfo.durationInMillis, false);
            if (!durationMatch) {
                continue;
            }

            // Only the first examined candidate is cached, and only once its duration matched. It
            // is cached even if its title or artist fail the checks below.
            if (tryIndex == 1) {
                matchCache.put(musicItemInfo.id, songInfo);
            }

            boolean hasRefArtist = !TextUtils.isEmpty(refArtist);

            // With no reference artist, the title must be equal ignoring case or contained in
            // either direction, with no length limit.
            if (!hasRefArtist && !isTitleEqual(trackName, candidateName)) {
                continue;
            }
            // With an artist, a longer reference title may contain the candidate title only if it
            // is at most 15 characters longer. For example, "hello (live)" (12 chars) containing
            // "hello" (5) passes because 12 <= 20.
            if (hasRefArtist && !isTitleMatch(trackName, candidateName)) {
                continue;
            }
            // Same condition as hasRefArtist, so the artist check runs only when the item has an
            // artist.
            if (!refArtist.isEmpty() && !isArtistMatch(refArtist, artistName)) {
                continue;
            }
            return songInfo;
        }
        return null;
    }

    private static boolean isTitleMatch(String sub, String full) {
        if (sub == null || full == null) {
            return false;
        }
        sub = sub.trim().toLowerCase();
        full = full.trim().toLowerCase();
        if (sub.isEmpty() || full.isEmpty()) {
            return false;
        }
        if (full.contains(sub)) {
            return true;
        }
        if (sub.contains(full)) {
            if (sub.length() <= full.length() + 15) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTitleEqual(String title, String candidate) {
        if (title == null || candidate == null) {
            return false;
        }
        title = title.trim();
        candidate = candidate.trim();
        if (title.isEmpty() || candidate.isEmpty()) {
            return false;
        }
        if (title.equalsIgnoreCase(candidate)) {
            return true;
        }

        String lowerTitle = title.toLowerCase();
        String lowerCandidate = candidate.toLowerCase();
        if (lowerCandidate.contains(lowerTitle) || lowerTitle.contains(lowerCandidate)) {
            return true;
        }
        return false;
    }

    /**
     * Same containment rule as isTitleMatch but with 10 characters of slack. For example, "adele"
     * is found in "adele & sam" and passes. A reference of "adele live session 2" (20 chars)
     * containing "adele" (5) fails because 20 > 15.
     */
    private static boolean isArtistMatch(String sub, String full) {
        if (sub == null || full == null) {
            return false;
        }
        sub = sub.trim().toLowerCase();
        full = full.trim().toLowerCase();
        if (sub.isEmpty() || full.isEmpty()) {
            return false;
        }
        if (full.contains(sub)) {
            return true;
        }
        if (sub.contains(full)) {
            if (sub.length() <= full.length() + 10) {
                return true;
            }
        }
        return false;
    }

    private static String normalizeTitle(String s) {
        return LyricParsers.cleanTitle(s);
    }

    /**
     * Returns "" for null input, so callers can call isEmpty on the result without a null check.
     */
    private static String trimOrEmpty(String s) {
        return TextUtils.isEmpty(s) ? "" : s.trim();
    }
}
