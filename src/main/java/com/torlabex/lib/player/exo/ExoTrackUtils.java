/*
 * Bridges ExoPlayer's track selector and the player library's AudioTrack and SubtitleTrack models.
 * The list methods walk each renderer of the selector's current mapped track info, convert every
 * audio or text format, and put a disabled entry first. The select methods turn such an entry back
 * into renderer-disabled flags or a selection override on the selector's parameters. Choices are
 * kept per playback path as JSON in shared preferences: the save methods write them, and the
 * restore methods replay them through the select methods. Methods that read tracks need the mapped
 * track info, so before tracks are mapped they return empty lists or disabled entries, or do
 * nothing.
 */
package com.torlabex.lib.player.exo;

import android.text.TextUtils;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlayer;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;

import resources.PlayerStrings;

import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelection;

import java.util.ArrayList;
import java.util.List;

abstract class ExoTrackUtils {

    /**
     * Sentinel entry with isDisabled set to true; selectAudioTrack treats it as a request to
     * disable every audio renderer. Its description is a string resource read through
     * ThreadUtils.getContext().
     */
    private static AudioTrack createDisabledAudioTrack() {
        AudioTrack audioTrack = new AudioTrack();
        audioTrack.description = ThreadUtils.getContext().getString(PlayerStrings.disableAudio);
        audioTrack.isDisabled = true;
        return audioTrack;
    }

    /**
     * Subtitle sentinel: selectSubtitleTrack treats it as a request to disable the text renderer,
     * and isValidSubtitleTrack rejects it.
     */
    private static SubtitleTrack createDisabledSubtitleTrack() {
        SubtitleTrack subtitleTrack = new SubtitleTrack();
        subtitleTrack.name = ThreadUtils.getContext().getString(PlayerStrings.disableSubtitle);
        subtitleTrack.isDisabled = true;
        return subtitleTrack;
    }

    /**
     * Preferences are keyed by the hash of the playback path, so save and restore for one path
     * meet at the same key under each preference name.
     */
    private static String prefKey(String path) {
        return HashUtils.hash(path);
    }

    /**
     * Disables every audio renderer in a single parameters update; when tracks are not yet mapped
     * it returns without logging.
     */
    private static void disableAudioRenderers(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }
        DefaultTrackSelector.Parameters.Builder overrides = trackSelector.buildUponParameters();
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                overrides.setRendererDisabled(i, true);
                SLogger.d("exo - disabling audio renderer at index: " + i);
            }
        }
        trackSelector.setParameters(overrides);
    }

    /**
     * Unlike the audio version, stops after disabling the first text renderer it finds, and logs a
     * warning when there is none.
     */
    public static void disableSubtitleRenderers(DefaultTrackSelector trackSelector) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            SLogger.w("exo - No available track info.");
            return;
        }

        DefaultTrackSelector.Parameters.Builder overrides = trackSelector.buildUponParameters();
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) == C.TRACK_TYPE_TEXT) {
                overrides.setRendererDisabled(i, true);
                trackSelector.setParameters(overrides);
                SLogger.d("exo - Subtitles disabled.");
                return;
            }
        }

        SLogger.w("exo - No subtitle renderer found.");
    }

    /**
     * Entries keep their group and track positions inside the renderer's TrackGroupArray but not
     * the renderer index; selectAudioTrack later applies that pair to the first audio renderer
     * where it is in range. The disabled entry goes to index 0 only when at least one real track
     * exists, so an empty list means no audio tracks were found.
     */
    public static List<AudioTrack> getAudioTracks(DefaultTrackSelector trackSelector) {
        List<AudioTrack> tracks = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                if (trackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_AUDIO) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup group = trackGroups.get(groupIndex);
                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                            Format format = group.getFormat(trackIndex);
                            tracks.add(toAudioTrack(format, groupIndex, trackIndex));
                        }
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(tracks)) {
            tracks.add(0, createDisabledAudioTrack());
        }
        return tracks;
    }

    /**
     * Same walk over text renderers; the leading disabled entry appears only when at least one
     * subtitle track was found.
     */
    public static List<SubtitleTrack> getSubtitleTracks(DefaultTrackSelector trackSelector) {
        List<SubtitleTrack> tracks = new ArrayList<>();
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo != null) {
            for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
                if (trackInfo.getRendererType(rendererIndex) == C.TRACK_TYPE_TEXT) {
                    TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
                    for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                        TrackGroup group = trackGroups.get(groupIndex);
                        for (int trackIndex = 0; trackIndex < group.length; trackIndex++) {
                            Format format = group.getFormat(trackIndex);
                            tracks.add(toSubtitleTrack(format, groupIndex, trackIndex));
                        }
                    }
                }
            }
        }
        if (!CollectionUtils.isEmpty(tracks)) {
            tracks.add(0, createDisabledSubtitleTrack());
        }
        return tracks;
    }

    /**
     * trackId lets getCurrentAudioTrack match the playing format by id, while groupIndex and index
     * feed selectAudioTrack and saveAudioTrack.
     */
    public static AudioTrack toAudioTrack(Format format, int groupIndex, int trackIndex) {
        AudioTrack audioTrack = new AudioTrack();
        audioTrack.trackId = format.id;
        audioTrack.trackType = format.sampleMimeType;
        audioTrack.groupIndex = groupIndex;
        audioTrack.index = trackIndex;
        audioTrack.codec = format.codecs;
        audioTrack.language = getLanguageCode(format);
        audioTrack.bitRate = format.bitrate;
        audioTrack.sampleRate = format.sampleRate;
        audioTrack.channelCount = format.channelCount;
        SLogger.d("exo - audio track info: " + format);
        return audioTrack;
    }

    public static SubtitleTrack toSubtitleTrack(Format format, int groupIndex, int trackIndex) {
        SubtitleTrack subtitleTrack = new SubtitleTrack();
        subtitleTrack.trackId = format.id;
        subtitleTrack.index = trackIndex;
        subtitleTrack.groupIndex = groupIndex;
        subtitleTrack.languageCode = getLanguageCode(format);
        // Prefers the codecs string and falls back to the MIME type; e.g. empty codecs with
        // sampleMimeType "application/x-subrip" gives "application/x-subrip". isValidSubtitleTrack
        // inspects this value.
        subtitleTrack.format = TextUtils.isEmpty(format.codecs) ? format.sampleMimeType : format.codecs;
        SLogger.d("exo - subtitle info: " + format);
        return subtitleTrack;
    }

    /**
     * Finds the listed track whose trackId equals the id of the format ExoPlayer is playing. With
     * no tracks, no playing format, an empty id or no match, it returns a fresh disabled entry
     * rather than null.
     */
    public static AudioTrack getCurrentAudioTrack(ExoPlayer exoPlayer, DefaultTrackSelector trackSelector) {
        List<AudioTrack> audioTracks = getAudioTracks(trackSelector);
        if (audioTracks == null || audioTracks.size() == 0) {
            return createDisabledAudioTrack();
        }
        Format format = exoPlayer.getAudioFormat();
        if (format == null || TextUtils.isEmpty(format.id)) {
            return createDisabledAudioTrack();
        }
        for (AudioTrack audioTrack : audioTracks) {
            if (format.id.equals(audioTrack.trackId)) {
                return audioTrack;
            }
        }
        return createDisabledAudioTrack();
    }

    /**
     * Resolves the shown subtitle in up to three steps per text renderer. A disabled renderer
     * yields the disabled entry, and an explicit selection override yields its first track;
     * otherwise the player's current selection for that renderer is used. Renderers that give no
     * answer are skipped, and the disabled entry is the final default.
     */
    public static SubtitleTrack getCurrentSubtitleTrack(DefaultTrackSelector trackSelector, ExoPlayer exoPlayer) {
        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return createDisabledSubtitleTrack();
        }
        for (int rendererIndex = 0; rendererIndex < trackInfo.getRendererCount(); rendererIndex++) {
            if (trackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_TEXT) {
                continue;
            }
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);
            DefaultTrackSelector.Parameters parameters = trackSelector.getParameters();
            if (parameters.getRendererDisabled(rendererIndex)) {
                return createDisabledSubtitleTrack();
            }
            DefaultTrackSelector.SelectionOverride selectionOverride =
                    parameters.getSelectionOverride(rendererIndex, trackGroups);
            // Only the first track of the override is reported, and its track index is
            // range-checked before the format is read.
            if (selectionOverride != null && selectionOverride.length > 0) {
                int groupIndex = selectionOverride.groupIndex;
                int trackIndex = selectionOverride.tracks[0];
                TrackGroup group = trackGroups.get(groupIndex);
                if (trackIndex >= 0 && trackIndex < group.length) {
                    return toSubtitleTrack(group.getFormat(trackIndex), groupIndex, trackIndex);
                }
            }
            // The player's track selections are indexed by renderer, so rendererIndex addresses
            // this renderer's active selection, or null when it has none.
            TrackSelection selectionInfo = exoPlayer.getCurrentTrackSelections().get(rendererIndex);
            if (selectionInfo == null) {
                continue;
            }
            // Index 0 of the selection is its first chosen track, given as a position inside the
            // selection's track group.
            int selectedTrackIndex = selectionInfo.getIndexInTrackGroup(0);
            if (selectedTrackIndex == C.INDEX_UNSET) {
                continue;
            }
            // The selected index belongs to the selection's own group.
            TrackGroup group = selectionInfo.getTrackGroup();
            // indexOf gives -1 when the group is not among this renderer's groups, and the check
            // below then skips it.
            int groupIndex = trackGroups.indexOf(group);
            if (groupIndex >= 0 && selectedTrackIndex >= 0 && selectedTrackIndex < group.length) {
                return toSubtitleTrack(group.getFormat(selectedTrackIndex), groupIndex, selectedTrackIndex);
            }
        }
        return createDisabledSubtitleTrack();
    }

    /**
     * Only the word "english", in any case, is changed, to "en"; other values such as "fr" or
     * "French" pass through unchanged, and a null language becomes an empty string.
     */
    public static String getLanguageCode(Format format) {
        if (format.language == null) {
            return "";
        }
        if (format.language.equalsIgnoreCase("english")) {
            return "en";
        }
        return format.language;
    }

    /**
     * Also returns the disabled entry when the current track fails isValidSubtitleTrack, for
     * example a PGS subtitle, so callers never receive a track that check rejects.
     */
    public static SubtitleTrack getSubtitleTrackOrDefault(ExoPlayer player, DefaultTrackSelector trackSelector) {
        SubtitleTrack currentTrack = getCurrentSubtitleTrack(trackSelector, player);
        if (currentTrack == null) {
            return createDisabledSubtitleTrack();
        }
        if (!isValidSubtitleTrack(currentTrack)) {
            return createDisabledSubtitleTrack();
        }
        return currentTrack;
    }

    /**
     * True when no listed track is valid, including an empty list or one holding only the disabled
     * entry and PGS tracks.
     */
    private static boolean noValidSubtitleTrack(DefaultTrackSelector trackSelector) {
        boolean hasValidSubtitle = false;
        List<SubtitleTrack> subtitleTracks = getSubtitleTracks(trackSelector);
        for (SubtitleTrack subtitleTrack : subtitleTracks) {
            if (!isValidSubtitleTrack(subtitleTrack)) {
                continue;
            }
            hasValidSubtitle = true;
            break;
        }
        return !hasValidSubtitle;
    }

    /**
     * Rejects the disabled entry, tracks with an empty format string, and any whose format
     * contains "pgs" in any case, e.g. "application/pgs".
     */
    private static boolean isValidSubtitleTrack(SubtitleTrack subtitleTrack) {
        if (TextUtils.isEmpty(subtitleTrack.format) || subtitleTrack.isDisabled) {
            return false;
        }
        return !subtitleTrack.format.toLowerCase().contains("pgs");
    }

    /**
     * Replays a saved audio choice for this path through selectAudioTrack, and a saved disabled
     * flag disables every audio renderer. Tracks must already be mapped for an override to apply.
     */
    public static void restoreAudioTrack(DefaultTrackSelector trackSelector, String playPath) {
        if (TextUtils.isEmpty(playPath)) {
            return;
        }
        String trackStr = SharePreferenceManager.getString(ThreadUtils.getContext(), "exo_audio_track", prefKey(playPath), "");
        if (TextUtils.isEmpty(trackStr)) {
            return;
        }

        try {
            InnerExoTrack innerExoTrack = new Gson().fromJson(trackStr, InnerExoTrack.class);
            AudioTrack audioTrack = new AudioTrack();
            audioTrack.index = innerExoTrack.trackIndex;
            audioTrack.groupIndex = innerExoTrack.groupIndex;
            audioTrack.isDisabled = innerExoTrack.isDisabled;
            selectAudioTrack(audioTrack, trackSelector);
        } catch (Exception e) {
            // Drops the stored entry when parsing or applying it throws, so the same value is not
            // retried for this path.
            SharePreferenceManager.remove(ThreadUtils.getContext(), "exo_audio_track", prefKey(playPath));
        }
    }

    /**
     * With no saved choice, subtitles are switched off only when no valid track exists, e.g. only
     * PGS tracks; otherwise the selector's default text choice stays.
     */
    public static void restoreSubtitleTrack(DefaultTrackSelector trackSelector, String playPath) {
        if (TextUtils.isEmpty(playPath)) {
            return;
        }
        String trackStr = SharePreferenceManager.getString(ThreadUtils.getContext(), "exo_subtitle_track", prefKey(playPath), "");
        if (TextUtils.isEmpty(trackStr)) {
            if (noValidSubtitleTrack(trackSelector)) {
                selectSubtitleTrack(createDisabledSubtitleTrack(), trackSelector);
            }
            return;
        }

        try {
            InnerExoTrack innerExoTrack = new Gson().fromJson(trackStr, InnerExoTrack.class);
            SubtitleTrack subtitleTrack = new SubtitleTrack();
            subtitleTrack.index = innerExoTrack.trackIndex;
            subtitleTrack.groupIndex = innerExoTrack.groupIndex;
            subtitleTrack.isDisabled = innerExoTrack.isDisabled;
            selectSubtitleTrack(subtitleTrack, trackSelector);
        } catch (Exception e) {
            SharePreferenceManager.remove(ThreadUtils.getContext(), "exo_subtitle_track", prefKey(playPath));
        }
    }

    /**
     * Stores only the group and track positions and the disabled flag, not the renderer or
     * language, so the choice is replayed by position when the same path is opened again.
     */
    public static void saveAudioTrack(AudioTrack audioTrack, String playPath) {
        if (TextUtils.isEmpty(playPath)) {
            return;
        }

        InnerExoTrack innerExoTrack = new InnerExoTrack(audioTrack.index, audioTrack.groupIndex);
        innerExoTrack.isDisabled = audioTrack.isDisabled;
        SharePreferenceManager.putString(ThreadUtils.getContext(), "exo_audio_track", prefKey(playPath), new Gson().toJson(innerExoTrack));
    }

    public static void saveSubtitleTrack(SubtitleTrack subtitleTrack, String playPath) {
        if (TextUtils.isEmpty(playPath)) {
            return;
        }

        InnerExoTrack innerExoTrack = new InnerExoTrack(subtitleTrack.index, subtitleTrack.groupIndex);
        innerExoTrack.isDisabled = subtitleTrack.isDisabled;
        SharePreferenceManager.putString(ThreadUtils.getContext(), "exo_subtitle_track", prefKey(playPath), new Gson().toJson(innerExoTrack));
    }

    /**
     * A null or disabled track disables every audio renderer. Otherwise the first audio renderer
     * where both indices are in range gets a selection override and is re-enabled, because an
     * earlier disable would have left its flag set. For example, groupIndex 1 on a renderer with a
     * single group skips that renderer; if no renderer qualifies, only a warning is logged and the
     * parameters stay unchanged.
     */
    public static void selectAudioTrack(AudioTrack audioTrack, DefaultTrackSelector trackSelector) {
        if (audioTrack == null || audioTrack.isDisabled) {
            disableAudioRenderers(trackSelector);
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            SLogger.w("exo - No available track info.");
            return;
        }

        DefaultTrackSelector.Parameters.Builder overrides = trackSelector.buildUponParameters();
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) != C.TRACK_TYPE_AUDIO) {
                continue;
            }

            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (audioTrack.groupIndex < 0 || audioTrack.groupIndex >= trackGroups.length) {
                continue;
            }

            TrackGroup group = trackGroups.get(audioTrack.groupIndex);
            if (audioTrack.index < 0 || audioTrack.index >= group.length) {
                continue;
            }

            overrides.setRendererDisabled(i, false);
            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(audioTrack.groupIndex, audioTrack.index);
            overrides.setSelectionOverride(i, trackGroups, override);
            trackSelector.setParameters(overrides);
            SLogger.d("exo - Selected audio track: " + audioTrack.language + " (" + audioTrack.trackType + ")");
            return;
        }

        SLogger.w("exo - Audio track not found");
    }

    /**
     * Works like selectAudioTrack for text renderers, but each text renderer's enabled flag is
     * written into the builder before the range checks. Those flags reach the selector only when
     * some text renderer matches and setParameters runs.
     */
    public static void selectSubtitleTrack(SubtitleTrack subtitleTrack, DefaultTrackSelector trackSelector) {
        if (subtitleTrack == null || subtitleTrack.isDisabled) {
            disableSubtitleRenderers(trackSelector);
            return;
        }

        MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            SLogger.w("exo - No available track info.");
            return;
        }

        DefaultTrackSelector.Parameters.Builder overrides = trackSelector.buildUponParameters();
        for (int i = 0; i < trackInfo.getRendererCount(); i++) {
            if (trackInfo.getRendererType(i) != C.TRACK_TYPE_TEXT) {
                continue;
            }

            overrides.setRendererDisabled(i, false);
            TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (subtitleTrack.groupIndex < 0 || subtitleTrack.groupIndex >= trackGroups.length) {
                continue;
            }

            TrackGroup group = trackGroups.get(subtitleTrack.groupIndex);
            if (subtitleTrack.index < 0 || subtitleTrack.index >= group.length) {
                continue;
            }

            DefaultTrackSelector.SelectionOverride override = new DefaultTrackSelector.SelectionOverride(subtitleTrack.groupIndex, subtitleTrack.index);
            overrides.setSelectionOverride(i, trackGroups, override);
            trackSelector.setParameters(overrides);
            SLogger.d("exo - Selected subtitle track: " + subtitleTrack.languageCode + " (" + subtitleTrack.format + ")");
            return;
        }

        SLogger.w("exo - Subtitle track not found");
    }
}
