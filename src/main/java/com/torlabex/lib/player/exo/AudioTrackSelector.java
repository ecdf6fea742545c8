/*
 * Picks ExoPlayer's audio track by overriding DefaultTrackSelector's audio step, while the
 * constructor sets the device language as the preferred audio and text language. For each audio
 * renderer in turn, selectAudioTrack scans the tracks that the renderer handles and whose label is
 * not a commentary. It looks first among tracks whose language matches the device language, then
 * among all of them if none matches, and keeps the one with the most channels. The first renderer
 * that yields a track wins; if none does, the default selection logic runs with the given
 * parameters.
 */
package com.torlabex.lib.player.exo;

import android.content.Context;
import android.util.Pair;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.exoplayer.ExoPlaybackException;

import androidx.media3.exoplayer.source.TrackGroupArray;

import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.trackselection.MappingTrackSelector;

import java.util.Locale;

public class AudioTrackSelector extends DefaultTrackSelector {

    /**
     * Device language captured once at construction, e.g. "en"; selectAudioTrack compares track
     * languages against it, so this instance does not follow a later change of device locale.
     */
    private final String language;

    public AudioTrackSelector(Context context) {
        super(context);
        language = Locale.getDefault().getLanguage();

        // These preferences steer the default selection, which handles text tracks and any audio
        // choice the override below falls back to. Subtitles with an undetermined language may
        // also be chosen, and text tracks stay enabled.
        DefaultTrackSelector.ParametersBuilder builder = new DefaultTrackSelector.ParametersBuilder(context)
                .setPreferredAudioLanguage(language)
                .setPreferredTextLanguage(language)
                .setSelectUndeterminedTextLanguage(true)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false);

        setParameters(builder.build());
    }

    /**
     * Matches on the label only, ignoring case, so a label such as "Director's Commentary" is
     * skipped while an unlabeled track (empty string) is kept.
     */
    private boolean isCommentary(Format format) {
        String label = format.label != null ? format.label.toLowerCase() : "";
        return label.contains("commentary");
    }

    /**
     * True only when every bit of C.FORMAT_HANDLED is set in the support value, so tracks the
     * renderer can only partly play, or cannot play at all, are excluded.
     */
    private boolean isHandled(int formatSupport) {
        return (formatSupport & C.FORMAT_HANDLED) == C.FORMAT_HANDLED;
    }

    // Prefers the track with the most channels, first in the device language, then in any language.
    @Override
    protected Pair<ExoTrackSelection.Definition, Integer> selectAudioTrack(MappingTrackSelector.MappedTrackInfo mappedTrackInfo, int[][][] rendererFormatSupports,
                                                             int[] rendererMixedMimeTypeAdaptationSupports, DefaultTrackSelector.Parameters params) throws ExoPlaybackException {
        for (int rendererIndex = 0; rendererIndex < mappedTrackInfo.getRendererCount(); rendererIndex++) {
            if (mappedTrackInfo.getRendererType(rendererIndex) != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
            @C.FormatSupport int[][] renderFormatTrackSupport = rendererFormatSupports[rendererIndex];
            TrackGroup selectTrackGroup = null;
            int selectTrackIndex = C.INDEX_UNSET;
            // Starts at C.INDEX_UNSET so the first usable track raises it; a track whose
            // channelCount is Format.NO_VALUE (also -1) never beats this start value.
            int maxChannelCount = C.INDEX_UNSET;
            for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
                TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format format = trackGroup.getFormat(trackIndex);
                    if (!isHandled(renderFormatTrackSupport[trackGroupIndex][trackIndex])
                            || isCommentary(format)) {
                        continue;
                    }
                    // Goes through ExoTrackUtils.getLanguageCode, so "English" becomes "en" and a
                    // missing language becomes an empty string; the comparison ignores case but
                    // not region, so "en-US" does not match "en".
                    String trackCodecLanguage =  ExoTrackUtils.getLanguageCode(format);
                    if (!trackCodecLanguage.equalsIgnoreCase(language)) {
                        continue;
                    }
                    int previousMax = maxChannelCount;
                    maxChannelCount = Math.max(format.channelCount, maxChannelCount);
                    // The strict comparison keeps the first of equal tracks: with channel counts
                    // 2, 6, 6 the first 6-channel track is selected.
                    if (maxChannelCount > previousMax) {
                        selectTrackGroup = trackGroup;
                        selectTrackIndex = trackIndex;
                    }
                }
            }

            // Runs only when no track matched the device language. maxChannelCount rises only when
            // a track is picked, so it is still at its start value and this pass starts fresh.
            if (selectTrackGroup == null) {
                for (int trackGroupIndex = 0; trackGroupIndex < trackGroups.length; trackGroupIndex++) {
                    TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        Format format = trackGroup.getFormat(trackIndex);
                        if (!isHandled(renderFormatTrackSupport[trackGroupIndex][trackIndex])
                                || isCommentary(format)) {
                            continue;
                        }
                        int previousMax = maxChannelCount;
                        maxChannelCount = Math.max(format.channelCount, maxChannelCount);
                        if (maxChannelCount > previousMax) {
                            selectTrackGroup = trackGroup;
                            selectTrackIndex = trackIndex;
                        }
                    }
                }
            }

            // Returns a single fixed track for this renderer, so later audio renderers are not
            // considered once one yields a pick.
            if (selectTrackGroup != null && selectTrackIndex != C.INDEX_UNSET) {
                return Pair.create(new ExoTrackSelection.Definition(selectTrackGroup, selectTrackIndex), rendererIndex);
            }
        }

        // Reached when no audio renderer had a handled, non-commentary track; the default logic
        // then applies the current params, including the language preferences set above.
        return super.selectAudioTrack(mappedTrackInfo, rendererFormatSupports, rendererMixedMimeTypeAdaptationSupports, params);
    }
}
