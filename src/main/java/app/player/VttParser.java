/*
 * Turns WebVTT text into cues by scanning its lines in order. A timing line sets the current start
 * and end, and each following text line becomes a separate cue carrying those times. Blank lines
 * and lines starting with WEBVTT or NOTE are skipped, and every other line is treated as cue text.
 */
package app.player;

import com.galvalia.app.youtube.api.util.SubtitleCueUtils;

import java.util.ArrayList;
import java.util.List;

public class VttParser implements SubtitleParser {

    /**
     * Accepts two or three colon-separated fields, and any other count throws. For example,
     * "1:02:03.500" gives 3723.5 and "02:03.500" gives 123.5.
     */
    private static double parseVttTime(String timeStr) {
        // 处理 MM:SS.mmm 或 HH:MM:SS.mmm 格式
        String[] parts = timeStr.split(":");
        double hours = 0;
        double minutes;
        double seconds;

        if (parts.length == 3) { // HH:MM:SS.mmm
            hours = Double.parseDouble(parts[0]);
            minutes = Double.parseDouble(parts[1]);
            seconds = Double.parseDouble(parts[2]);
        } else if (parts.length == 2) { // MM:SS.mmm
            minutes = Double.parseDouble(parts[0]);
            seconds = Double.parseDouble(parts[1]);
        } else {
            throw new IllegalArgumentException("Invalid time format: " + timeStr);
        }

        // 计算总秒数
        return hours * 3600 + minutes * 60 + seconds;
    }

    @Override
    public List<SubtitleCueUtils.SubtitleCue> parse(String vttContent) {
        List<SubtitleCueUtils.SubtitleCue> entries = new ArrayList<>();
        // Splitting only on "\n" still handles CRLF text, because trim removes the trailing "\r".
        String[] lines = vttContent.split("\n");

        // Text lines before the first timing line get start 0 and duration 0.
        double startTime = 0;
        double endTime = 0;

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("WEBVTT") || line.startsWith("NOTE")) {
                continue;
            }

            // 时间轴行
            if (line.matches("\\d{1,2}:\\d{2}(?::\\d{2})?\\.\\d{3} --> \\d{1,2}:\\d{2}(?::\\d{2})?\\.\\d{3}(?:\\s+.*)?")) {
                String[] times = line.split(" --> ");
                startTime = parseVttTime(times[0]);
                endTime = parseVttTime(times[1].split("\\s+")[0]);
            } else {
                // 字幕文本行 -> 转 Cue
                SubtitleCueUtils.SubtitleCue cue = new SubtitleCueUtils.SubtitleCue();
                cue.start = startTime;
                cue.duration = endTime - startTime;
                cue.text = line;
                entries.add(cue);
            }
        }
        return entries;
    }

}
