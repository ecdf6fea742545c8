package app.player;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;

import java.util.List;

/**
 * Reads a subtitle file's text into cues, one cue per text line.
 */
public interface SubtitleParser {
    List<SubtitleCueUtils.SubtitleCue> parse(String content);
}
