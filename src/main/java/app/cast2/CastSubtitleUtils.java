/*
 * Maps the item's two local subtitle files onto Cast text tracks with fixed ids, 100 for SUB1 and
 * 101 for SUB2. buildSubtitleTracks declares a track for each file that exists, activateSubtitles
 * turns on those the subtitle settings enable, and setSubtitleActive toggles one track while
 * casting. Each of them reads the receiver's current active ids and adds or removes one id at a
 * time.
 */
package app.cast2;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.MediaTrack;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SubtitleSettings;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CastSubtitleUtils {
    /**
     * Starts from the receiver's active ids so other selected tracks stay on; it sends an update
     * when at least one subtitle qualifies, even if that id was already active.
     */
    public static void activateSubtitles(RemoteMediaClient client, MusicItemInfo itemInfo) {
        long[] activeTracks = getActiveTrackIds(client);
        boolean changed = false;

        if (hasSubtitleFile(itemInfo, MediaPlayer.SubtitleIndex.SUB1) && SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB1)) {
            activeTracks = addTrackId(activeTracks, 100);
            changed = true;
        }
        if (hasSubtitleFile(itemInfo, MediaPlayer.SubtitleIndex.SUB2) && SubtitleSettings.isCurrentSubtitleEnabled(MediaPlayer.SubtitleIndex.SUB2)) {
            activeTracks = addTrackId(activeTracks, 101);
            changed = true;
        }

        if (changed) {
            client.setActiveMediaTracks(activeTracks);
            SLogger.d("active subtitle tracks, size: " + activeTracks.length);
        }
    }

    /**
     * Music items get no subtitle tracks; a video with only the SUB2 file on disk yields a single
     * track with id 101.
     */
    public static List<MediaTrack> buildSubtitleTracks(MusicItemInfo itemInfo) {
        List<MediaTrack> tracks = new ArrayList<>();
        if (itemInfo.isMusic()) {
            return tracks;
        }
        if (hasSubtitleFile(itemInfo, MediaPlayer.SubtitleIndex.SUB1)) {
            tracks.add(
                    new MediaTrack.Builder(100, MediaTrack.TYPE_TEXT)
                            .setName(MediaPlayer.SubtitleIndex.SUB1.name())
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(CastPositionTracker.getSub1ContentId())
                            .setLanguage("und").build()
            );
        }
        if (hasSubtitleFile(itemInfo, MediaPlayer.SubtitleIndex.SUB2)) {
            tracks.add(
                    new MediaTrack.Builder(101, MediaTrack.TYPE_TEXT)
                            .setName(MediaPlayer.SubtitleIndex.SUB2.name())
                            .setSubtype(MediaTrack.SUBTYPE_SUBTITLES)
                            .setContentId(CastPositionTracker.getSub2ContentId())
                            .setLanguage("und").build()
            );
        }
        return tracks;
    }

    /**
     * Returns an empty array when there is no media status yet; a status may also report null ids,
     * which addTrackId and removeTrackId accept.
     */
    private static long[] getActiveTrackIds(RemoteMediaClient client) {
        MediaStatus status = client.getMediaStatus();
        if (status != null) {
            return status.getActiveTrackIds();
        }
        return new long[0];
    }

    private static boolean hasSubtitleFile(MusicItemInfo itemInfo, MediaPlayer.SubtitleIndex index) {
        File subtitleFile = MediaPlayer.getSubtitleFile(Framework.getContext(), itemInfo, index);
        return subtitleFile.exists();
    }

    /**
     * Keeps order and ignores duplicates: [5] plus 100 gives [5, 100], while [5, 100] plus 100
     * returns the same array.
     */
    private static long[] addTrackId(long[] original, long trackId) {
        if (original == null || original.length == 0) {
            return new long[]{trackId};
        }

        for (long id : original) {
            if (id == trackId) {
                return original;
            }
        }

        long[] result = Arrays.copyOf(original, original.length + 1);
        result[original.length] = trackId;
        return result;
    }

    /**
     * Restarts the item only if it equals the one currently playing; otherwise does nothing.
     */
    public static void reloadIfCurrent(MusicItemInfo targetItem) {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        if (currentItem != null && currentItem.equals(targetItem)) {
            MediaPlayer.getInstance().restart(targetItem);
        }
    }

    /**
     * Removes every copy of the id, e.g. [100, 101] minus 100 gives [101]; null or empty input
     * comes back unchanged.
     */
    private static long[] removeTrackId(long[] original, long trackId) {
        if (original == null || original.length == 0) {
            return original;
        }
        List<Long> list = new ArrayList<>();
        for (long id : original) {
            if (id != trackId) {
                list.add(id);
            }
        }
        return list.stream().mapToLong(Long::longValue).toArray();
    }

    /**
     * Does nothing unless casting with a client attached; any index other than SUB1 maps to 101,
     * and the new id set is sent even if unchanged.
     */
    public static void setSubtitleActive(MusicItemInfo itemInfo, MediaPlayer.SubtitleIndex subtitleIndex, boolean active) {
        if (!MediaPlayer.getInstance().isCasting()) {
            return;
        }

        RemoteMediaClient client = CastManager.getInstance().getRemoteClient();
        if (client == null) {
            return;
        }
        long[] activeTracks = getActiveTrackIds(client);
        int trackId = (subtitleIndex == MediaPlayer.SubtitleIndex.SUB1) ? 100 : 101;
        if (active) {
            activeTracks = addTrackId(activeTracks, trackId);
        } else {
            activeTracks = removeTrackId(activeTracks, trackId);
        }
        client.setActiveMediaTracks(activeTracks);
    }
}
