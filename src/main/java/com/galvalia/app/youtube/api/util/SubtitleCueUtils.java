package com.galvalia.app.youtube.api.util;

import android.text.TextUtils;

import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.dalmelia.lib.logger.SLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The subtitle cue model: a cue is one line of text with its start and duration in seconds; an
 * item groups the lines shown together. Also reads the streaming site's caption tracks.
 */
public abstract class SubtitleCueUtils {

    /** One subtitle line. Times are in seconds. */
    public static class SubtitleCue {
        public double start;
        public double duration;
        public String text;

        public double getEnd() {
            return start + duration;
        }

        public String getDisplayText() {
            return text == null ? "" : text;
        }

        /** The start in milliseconds, as the player seeks. */
        public int getSeekPosition() {
            return (int) Math.round(start * 1000);
        }
    }

    /** The lines that share one time range, joined; time is the start in seconds. */
    public static class SubtitleItem {
        public double time;
        public String text;

        public int getStartTime() {
            return (int) Math.round(time * 1000);
        }
    }

    public interface CueCallback {
        void onCues(List<SubtitleCue> cues);
    }

    private static OkHttpClient client;

    /**
     * Joins the lines of each time range into one item, in order. For example, two lines at 1.0 s
     * for 2 s and one at 3.0 s give two items.
     */
    public static List<SubtitleItem> convertCues(List<SubtitleCue> cues) {
        List<SubtitleItem> items = new ArrayList<>();
        if (cues == null) {
            return items;
        }
        SubtitleItem last = null;
        SubtitleCue lastCue = null;
        for (SubtitleCue cue : cues) {
            if (last != null && cue.start == lastCue.start && cue.duration == lastCue.duration) {
                last.text = last.text + "\n" + cue.getDisplayText();
                continue;
            }
            last = new SubtitleItem();
            last.time = cue.start;
            last.text = cue.getDisplayText();
            lastCue = cue;
            items.add(last);
        }
        return items;
    }

    private static final Pattern TEXT_TAG = Pattern.compile(
            "<text\\b([^>]*)>(.*?)</text>", Pattern.DOTALL);
    private static final Pattern P_TAG = Pattern.compile(
            "<p\\b([^>]*)>(.*?)</p>", Pattern.DOTALL);

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    private static String unescape(String text) {
        Matcher m = Pattern.compile("&(#\\d+|amp|lt|gt|quot|apos);").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String entity = m.group(1);
            String replacement = entity.startsWith("#") ? new String(Character.toChars(Integer.parseInt(entity.substring(1))))
                    : entity.equals("amp") ? "&" : entity.equals("lt") ? "<" : entity.equals("gt") ? ">"
                    : entity.equals("quot") ? "\"" : "'";
            m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String plainText(String markup) {
        // Entities may be escaped twice ("&amp;#39;"), and inner tags (<s>, <font>) are dropped.
        return unescape(unescape(markup.replaceAll("<[^>]+>", ""))).trim();
    }

    /**
     * Reads the site's caption track: &lt;text start="s" dur="s"&gt; elements, or the
     * &lt;p t="ms" d="ms"&gt; form. Each text line becomes a cue; elements without a start or with
     * no text are skipped.
     */
    public static List<SubtitleCue> parseCaptions(String body) {
        List<SubtitleCue> cues = new ArrayList<>();
        if (TextUtils.isEmpty(body)) {
            return cues;
        }
        boolean seconds = body.contains("<text");
        Matcher m = (seconds ? TEXT_TAG : P_TAG).matcher(body);
        while (m.find()) {
            String start = attr(m.group(1), seconds ? "start" : "t");
            String dur = attr(m.group(1), seconds ? "dur" : "d");
            String text = plainText(m.group(2));
            if (start == null || text.isEmpty()) {
                continue;
            }
            try {
                double scale = seconds ? 1 : 1000.0;
                double startValue = Double.parseDouble(start) / scale;
                double durValue = dur == null ? 0 : Double.parseDouble(dur) / scale;
                for (String line : text.split("\n")) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    SubtitleCue cue = new SubtitleCue();
                    cue.start = startValue;
                    cue.duration = durValue;
                    cue.text = line.trim();
                    cues.add(cue);
                }
            } catch (NumberFormatException e) {
                SLogger.d("skip caption with bad time: " + start);
            }
        }
        return cues;
    }

    /**
     * Downloads a caption track and hands its cues to the callback on a worker thread; an error
     * gives an empty list. An address without a host is taken on the site's host.
     */
    public static void fetchCues(String url, CueCallback callback) {
        HttpUrl site = HttpUrl.parse(YTDataHelper.host());
        HttpUrl httpUrl = url == null ? null : site != null ? site.resolve(url) : HttpUrl.parse(url);
        if (httpUrl == null) {
            callback.onCues(new ArrayList<>());
            return;
        }
        if (client == null) {
            client = new OkHttpClient();
        }
        client.newCall(new Request.Builder().url(httpUrl).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                SLogger.d("fetch captions error", e);
                callback.onCues(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.isSuccessful() ? response.body().string() : null;
                response.close();
                callback.onCues(parseCaptions(body));
            }
        });
    }
}
