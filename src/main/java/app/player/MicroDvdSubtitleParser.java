package app.player;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * MicroDVD: "{startFrame}{endFrame}text|second line". A first line "{1}{1}25.000" gives the frame
 * rate; without it 23.976 is used. Style codes such as {y:i} are dropped.
 */
public class MicroDvdSubtitleParser implements SubtitleParser {
    private static final Pattern LINE = Pattern.compile("^\\{(\\d+)\\}\\{(\\d*)\\}(.*)$");

    @Override
    public List<SubtitleCueUtils.SubtitleCue> parse(String content) {
        List<SubtitleCueUtils.SubtitleCue> cues = new ArrayList<>();
        if (content == null) {
            return cues;
        }
        double fps = 23.976;
        boolean first = true;
        for (String raw : content.replace("\uFEFF", "").split("\r?\n")) {
            Matcher m = LINE.matcher(raw.trim());
            if (!m.matches()) {
                continue;
            }
            String body = m.group(3).replaceAll("\\{[^}]*\\}", "").trim();
            if (first && body.matches("\\d+(\\.\\d+)?")) {
                fps = Double.parseDouble(body);
                first = false;
                continue;
            }
            first = false;
            double start = Long.parseLong(m.group(1)) / fps;
            double end = m.group(2).isEmpty() ? start : Long.parseLong(m.group(2)) / fps;
            for (String text : body.split("\\|")) {
                if (text.trim().isEmpty()) {
                    continue;
                }
                SubtitleCueUtils.SubtitleCue cue = new SubtitleCueUtils.SubtitleCue();
                cue.start = start;
                cue.duration = Math.max(0, end - start);
                cue.text = text.trim();
                cues.add(cue);
            }
        }
        return cues;
    }
}
