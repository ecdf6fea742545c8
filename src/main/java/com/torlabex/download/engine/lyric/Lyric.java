package com.torlabex.download.engine.lyric;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

/**
 * The lyrics of one song: the plain text, its timed lines and their translation, and where they
 * come from.
 */
@Keep
public class Lyric implements Serializable {
    public String trackName;
    public String artist;
    public String source;
    public String copyright;
    public String albumCover;
    public String lineBody;
    public List<Line> lrcLineList;
    public List<Line> transLineList;
    public List<String> translateStatus;
    public boolean isAuthorized = true;

    /**
     * Valid lyrics have timed lines.
     */
    public boolean isValid() {
        return lrcLineList != null && !lrcLineList.isEmpty();
    }

    /**
     * One timed line: its start in milliseconds and its text. Lines order by their start.
     */
    @Keep
    public static class Line implements Serializable, Comparable<Line> {
        public long time;
        public String lrcContent;

        public Line() {
        }

        public Line(long time, String lrcContent) {
            this.time = time;
            this.lrcContent = lrcContent;
        }

        public long getTime() {
            return time;
        }

        @Override
        public int compareTo(Line other) {
            return Long.compare(time, other.time);
        }
    }
}
