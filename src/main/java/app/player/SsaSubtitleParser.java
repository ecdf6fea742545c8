package app.player;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SubStation Alpha: the "Dialogue:" lines of [Events], read in the order its "Format:" line gives
 * (Start, End and Text, Text last). Times are H:MM:SS.cc; override codes {\...} are dropped and \N
 * starts a new line.
 */
public class SsaSubtitleParser implements SubtitleParser {

    private static double parseTime(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60
                + Double.parseDouble(parts[2]);
    }

    @Override
    public List<SubtitleCueUtils.SubtitleCue> parse(String content) {
        List<SubtitleCueUtils.SubtitleCue> cues = new ArrayList<>();
        if (content == null) {
            return cues;
        }
        List<String> format = Arrays.asList("layer", "start", "end", "style", "name", "marginl",
                "marginr", "marginv", "effect", "text");
        boolean inEvents = false;
        for (String raw : content.replace("\uFEFF", "").split("\r?\n")) {
            String line = raw.trim();
            if (line.startsWith("[")) {
                inEvents = line.equalsIgnoreCase("[Events]");
            } else if (inEvents && line.startsWith("Format:")) {
                List<String> fields = new ArrayList<>();
                for (String field : line.substring(7).split(",")) {
                    fields.add(field.trim().toLowerCase());
                }
                format = fields;
            } else if (inEvents && line.startsWith("Dialogue:")) {
                String[] values = line.substring(9).split(",", format.size());
                int startIndex = format.indexOf("start");
                int endIndex = format.indexOf("end");
                if (values.length < format.size() || startIndex < 0 || endIndex < 0) {
                    continue;
                }
                double start;
                double end;
                try {
                    start = parseTime(values[startIndex]);
                    end = parseTime(values[endIndex]);
                } catch (RuntimeException e) {
                    continue;
                }
                String text = values[format.size() - 1].replaceAll("\\{[^}]*\\}", "");
                for (String part : text.split("\\\\[Nn]")) {
                    if (part.trim().isEmpty()) {
                        continue;
                    }
                    SubtitleCueUtils.SubtitleCue cue = new SubtitleCueUtils.SubtitleCue();
                    cue.start = start;
                    cue.duration = Math.max(0, end - start);
                    cue.text = part.trim();
                    cues.add(cue);
                }
            }
        }
        return cues;
    }
}
