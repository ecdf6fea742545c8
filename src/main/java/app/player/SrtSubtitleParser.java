package app.player;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SubRip: blocks of an optional number, "00:00:01,000 --> 00:00:02,500" and text lines, split by
 * blank lines. A block without a readable time line is skipped.
 */
public class SrtSubtitleParser implements SubtitleParser {
    private static final Pattern TIME_LINE = Pattern.compile(
            "(\\d+):([0-5]\\d):([0-5]\\d)[,.](\\d{1,3})\\s*-->\\s*(\\d+):([0-5]\\d):([0-5]\\d)[,.](\\d{1,3})");

    private static double seconds(Matcher m, int group) {
        String millis = (m.group(group + 3) + "00").substring(0, 3);
        return Integer.parseInt(m.group(group)) * 3600 + Integer.parseInt(m.group(group + 1)) * 60
                + Integer.parseInt(m.group(group + 2)) + Integer.parseInt(millis) / 1000.0;
    }

    @Override
    public List<SubtitleCueUtils.SubtitleCue> parse(String content) {
        List<SubtitleCueUtils.SubtitleCue> cues = new ArrayList<>();
        if (content == null) {
            return cues;
        }
        String[] blocks = content.replace("\uFEFF", "").replace("\r", "").split("\n\\s*\n");
        for (String block : blocks) {
            String[] lines = block.trim().split("\n");
            int i = 0;
            Matcher m = null;
            for (; i < lines.length && i < 2; i++) {
                m = TIME_LINE.matcher(lines[i]);
                if (m.find()) {
                    break;
                }
                m = null;
            }
            if (m == null) {
                continue;
            }
            double start = seconds(m, 1);
            double end = seconds(m, 5);
            for (i++; i < lines.length; i++) {
                String text = lines[i].trim();
                if (text.isEmpty()) {
                    continue;
                }
                SubtitleCueUtils.SubtitleCue cue = new SubtitleCueUtils.SubtitleCue();
                cue.start = start;
                cue.duration = Math.max(0, end - start);
                cue.text = text;
                cues.add(cue);
            }
        }
        return cues;
    }
}
