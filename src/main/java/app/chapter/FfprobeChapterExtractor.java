/*
 * Runs the bundled ffprobe binary against a media item's source and turns its JSON chapter listing
 * into chapter records. The source is either a local file path or, for items with a video source
 * id, a probe path from the TMDB service. A daemon watchdog destroys the process after 15 seconds,
 * which ends the blocking read of its output. The finally block closes the reader and destroys the
 * process on every path. Failures are logged and give an empty or partly filled list rather than
 * an exception.
 */
package app.chapter;

import android.text.TextUtils;

import com.torlabex.download.engine.db.ChapterItemInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class FfprobeChapterExtractor implements ChapterExtractor {

    @Override
    public List<ChapterItemInfo> extractChapters(MusicItemInfo musicItemInfo) {
        ArrayList<ChapterItemInfo> chapterItemInfoList = new ArrayList<>();
        Process ffprobeProcess = null;
        BufferedReader input = null;
        try {
            // A null or empty path means there is nothing to probe, and the empty list returns
            // before any process starts.
            String chapterSrc = getChapterSourcePath(musicItemInfo);
            if (TextUtils.isEmpty(chapterSrc)) {
                return chapterItemInfoList;
            }
            long startTime = System.currentTimeMillis();
            // The executable is looked up in the app's native library directory under a .so file
            // name.
            String runnerPath = Framework.getContext().getApplicationInfo().nativeLibraryDir + "/libffprobe.so";
            // -v quiet suppresses logging, and -print_format json with -show_chapters makes stdout
            // one JSON document holding a chapters array.
            ProcessBuilder processBuilder = new ProcessBuilder(runnerPath, "-v", "quiet", "-print_format", "json", "-show_chapters", "-i", chapterSrc);
            // Stderr stays a separate stream that this method never reads, so only stdout reaches
            // the JSON parser.
            processBuilder.redirectErrorStream(false);
            ffprobeProcess = processBuilder.start();
            destroyAfterTimeout(ffprobeProcess);

            input = new BufferedReader(new InputStreamReader(ffprobeProcess.getInputStream()));
            StringBuilder chapterResult = new StringBuilder();
            String line;
            // Reading stops when ffprobe closes its output, or when it is destroyed after 15
            // seconds. The result of the wait below is ignored.
            while ((line = input.readLine()) != null) {
                // Lines are joined without separators, which the JSON parser accepts.
                chapterResult.append(line);
            }
            ffprobeProcess.waitFor(15, TimeUnit.SECONDS);

            List<ChapterItemInfo> list = parseChapters(chapterResult.toString());
            SLogger.d("extract chapters spent time: " + (System.currentTimeMillis() - startTime) + ", size: " + list.size());
            return list;
        } catch (Exception e) {
            SLogger.e("extract chapters by FFMpeg error", e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (ffprobeProcess != null) {
                ffprobeProcess.destroy();
            }
        }

        return chapterItemInfoList;
    }

    /**
     * Waits up to 15 seconds on its own thread and destroys the process only if it has not exited
     * by then; as a daemon thread it does not hold up JVM exit.
     */
    private static void destroyAfterTimeout(final Process process) {
        Thread watchdog = new Thread(() -> {
            try {
                if (!process.waitFor(15, TimeUnit.SECONDS)) {
                    process.destroy();
                }
            } catch (InterruptedException ignored) {
            }
        });
        watchdog.setDaemon(true);
        watchdog.start();
    }

    /**
     * A video source id of 0 selects the item's local file; a nonzero id also needs TMDB support
     * and a non-empty src, otherwise null comes back and no probe runs.
     */
    private String getChapterSourcePath(MusicItemInfo musicItemInfo) {
        String sourcePath;
        if (musicItemInfo.videoSourceId == 0) {
            sourcePath = musicItemInfo.getLocalFilePath();
        } else if (Framework.getConfig().supportTMDB() && !TextUtils.isEmpty(musicItemInfo.src)) {
            sourcePath = Framework.getTmdbService().getProbePath(musicItemInfo.videoSourceId, musicItemInfo.src);
        } else {
            sourcePath = null;
        }
        return sourcePath;
    }

    /**
     * Each start_time, given in seconds, becomes whole milliseconds by truncation, so 12.3456
     * becomes 12345; a missing start_time gives NaN, which the int cast turns into 0.
     */
    private static List<ChapterItemInfo> parseChapters(String jsonInput) {
        List<ChapterItemInfo> chapterItemInfoList = new ArrayList<>();
        try {
            JSONObject json = new JSONObject(jsonInput);
            JSONArray chapters = json.optJSONArray("chapters");
            if (chapters == null || chapters.length() <= 0) {
                return chapterItemInfoList;
            }

            for (int i = 0; i < chapters.length(); i++) {
                JSONObject chapter = chapters.getJSONObject(i);
                ChapterItemInfo chapterItemInfo = new ChapterItemInfo();

                double startTime = chapter.optDouble("start_time");
                chapterItemInfo.startTime = (int) (startTime * 1000);

                // A chapter without tags keeps no title and is still returned.
                JSONObject tags = chapter.optJSONObject("tags");
                if (tags != null) {
                    // optString yields an empty title when the tags object has no title entry.
                    chapterItemInfo.title = tags.optString("title");
                }
                chapterItemInfoList.add(chapterItemInfo);
            }
        } catch (Exception e) {
            SLogger.e("parse chapter response error", e);
        }
        return chapterItemInfoList;
    }
}
