/*
 * Shows time-synced subtitles for the player's current item, for up to two tracks. On play it
 * reads each track's subtitle file off the main thread and parses it into timed cues. A
 * main-looper handler then ticks every 500 ms: for each track it finds the cue that covers the
 * player position and posts that cue's text on the EventBus. The single instance registers with
 * the EventBus and the player when it is first created. Pause, stop and completion cancel the
 * tick, while play and subtitle-file events reload the lists. Time-adjust callbacks shift the cue
 * times in place.
 */
package com.torlabex.download.engine.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.event.SubtitleFileChangedEvent;
import com.torlabex.download.engine.event.SubtitleTextChangedEvent;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.cover.AdjustVideoTimeView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.TaskExecutor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import player.PlaybackListenerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class SubtitleManager implements AdjustVideoTimeView.OnVideoAdjustListener {
    private static SubtitleManager instance;
    /**
     * Cues for SUB2, while firstList holds SUB1. A background load replaces each list as a whole,
     * and the handler reads them on the main thread.
     */
    private static List secondList;
    private List firstList;
    /**
     * Each message updates both tracks and then schedules the next one. Once started, the loop
     * repeats every 500 ms until cancelScheduledUpdate removes the pending message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                updateSubtitle(MediaPlayer.SubtitleIndex.SUB1);
                updateSubtitle(MediaPlayer.SubtitleIndex.SUB2);
            } catch (Exception e) {
                SLogger.e("handle display subtitle error, message: "+ e.getMessage());
            }

            // Rescheduling sits outside the try, so one failed pass is logged and the loop keeps
            // running.
            scheduleUpdate();
        }
    };

    private void cancelScheduledUpdate() {
        // scheduleUpdate sends only this message code, so removing it stops the loop.
        handler.removeMessages(1009);
    }

    private SubtitleManager() {

    }

    /**
     * The second null check inside the lock stops two racing threads from each creating and
     * registering an instance, which would handle every event twice.
     */
    public static SubtitleManager getInstance() {
        if (instance == null) {
            synchronized (MediaPlayer.class) {
                if (instance == null) {
                    instance = new SubtitleManager();
                    // Registered once with the instance, so the player's subtitles tick from the
                    // first play on.
                    instance.register();
                }
            }
        }

        return instance;
    }

    private List getSubtitles(MediaPlayer.SubtitleIndex subIdx) {
        // Any index other than SUB2 falls back to the first list.
        if (subIdx == MediaPlayer.SubtitleIndex.SUB2) {
            return secondList;
        } else {
            return firstList;
        }
    }

    /**
     * Scans the cues in order and takes the first one whose inclusive window contains the
     * position. For example, a cue from 1.5 to 3.0 s is chosen at 2000 ms, because 1500 ≤ 2000 ≤
     * 3000. When no cue matches, an empty string is posted, which clears the shown text.
     */
    private void updateSubtitle(MediaPlayer.SubtitleIndex subtitleIndex) {
        List subtitles = getSubtitles(subtitleIndex);
        // A null or empty list returns without posting anything, so that track's last posted text
        // is left as it was.
        if (CollectionUtils.isEmpty(subtitles)) return;

        long currentTimeMs = MediaPlayer.getInstance().getCurrentPosition();
        String text = "";
        for (Iterator iterator = subtitles.iterator(); iterator.hasNext();) {
            SubtitleCue cue = (SubtitleCue) iterator.next();
            // Cue times are in seconds, so they are scaled by 1000 to compare with the millisecond
            // position.
            double currentTime = currentTimeMs;
            if (currentTime >= cue.startTime * 1000 && currentTime <= cue.endTime * 1000) {
                text = cue.text;
                break;
            }
        }
        postSubtitleText(subtitleIndex, text);
    }

    private void loadSubtitles(MusicItemInfo musicItemInfo) {
        // Runs on a background task. A missing file for either track yields an empty list, never
        // null.
        firstList = parseSubtitleFile(MediaPlayer.getSubtitleFile(Framework.getContext(), musicItemInfo, MediaPlayer.SubtitleIndex.SUB1));
        secondList = parseSubtitleFile(MediaPlayer.getSubtitleFile(Framework.getContext(), musicItemInfo, MediaPlayer.SubtitleIndex.SUB2));
        // Starts the tick only after both lists have been replaced.
        scheduleUpdate();
        SLogger.d("refresh subtitles, title: " + musicItemInfo.getTrack());
    }

    /**
     * A missing file, empty content or a parse exception each return an empty list, so callers
     * never see null.
     */
    private List parseSubtitleFile(File file) {
        if (file != null && file.exists()) {
            String srtContent = FileUtils.readString(file);
            if (TextUtils.isEmpty(srtContent)) {
                SLogger.d("There is no subtitle");
                return new ArrayList();
            }

            try {
                return parseSrt(srtContent);
            } catch (Exception e) {
                SLogger.e("parse subtitle failed, error: " + e.getMessage());
                return new ArrayList();
            }
        }
        return new ArrayList();
    }

    /**
     * Only "HH:MM:SS.mmm --> HH:MM:SS.mmm" timing lines, with a dot or comma as decimal mark, start
     * a cue, and lines before any cue (such as index numbers) are ignored. A blank line closes the
     * cue, text lines are joined with "\n", and the last cue is kept even without a trailing blank
     * line.
     */
    private List parseSrt(String srtContent) {
        List subtitles = new ArrayList<>();
        SubtitleCue currentCue = null;

        // Files with CRLF line ends keep a trailing "\r" after this split; the trim below removes
        // it.
        String[] lines = srtContent.split("\n");

        for (String line : lines) {
            line = line.trim();
            if (line.isEmpty()) {
                if (currentCue != null) {
                    subtitles.add(currentCue);
                    currentCue = null;
                }
                continue;
            }

            // matches() needs the whole line to fit. A timing line with anything extra after the
            // end time is treated as cue text, or ignored if no cue is open.
            if (line.matches("\\d{2}:\\d{2}:\\d{2}[.,]\\d{3} --> \\d{2}:\\d{2}:\\d{2}[.,]\\d{3}")) {
                String[] times = line.split(" --> ");
                // A timing line that comes while a cue is still open replaces that cue, so the
                // open cue is not added.
                currentCue = new SubtitleCue();
                currentCue.startTime = parseTimestamp(times[0]);
                currentCue.endTime = parseTimestamp(times[1]);
            } else if (currentCue != null) {
                currentCue.text += (currentCue.text.isEmpty() ? "" : "\n") + line;
            }
        }


        if (currentCue != null) {
            subtitles.add(currentCue);
        }

        return subtitles;
    }

    /**
     * Returns seconds. For example, "01:02:03,500" gives 1·3600 + 2·60 + 3.5 = 3723.5. The comma
     * is swapped for a dot so parseDouble accepts it.
     */
    private static double parseTimestamp(String timestamp) {
        String[] timeParts = timestamp.split(":");

        return Double.parseDouble(timeParts[0]) * 3600 +
                Double.parseDouble(timeParts[1]) * 60 +
                Double.parseDouble(timeParts[2].replace(",", "."));
    }

    private void scheduleUpdate() {
        // Cancelling first keeps at most one tick pending, so repeated loads don't start parallel
        // loops.
        cancelScheduledUpdate();

        handler.sendEmptyMessageDelayed(1009, 500);
    }

    private void loadSubtitlesAsync(MusicItemInfo musicItemInfo) {
        // A null item is ignored, leaving the current lists and tick unchanged.
        if (musicItemInfo == null) return;

        TaskExecutor.execute(() -> {
            loadSubtitles(musicItemInfo);
        }, true);
    }

    @Override
    public void onTimeAdjusted(MediaPlayer.SubtitleIndex subtitleIndex, long timeMs) {
        List subtitles = null;
        if (subtitleIndex == MediaPlayer.SubtitleIndex.SUB2) {
            subtitles = secondList;
        } else {
            subtitles = firstList;
        }

        // Each cue moves as a whole: start and end by the same offset.
        for (SubtitleCue subtitleCue : (List<SubtitleCue>)subtitles) {
            subtitleCue.startTime = subtitleCue.startTime - timeMs * 1.0f / 1000;
            subtitleCue.endTime = subtitleCue.endTime - timeMs * 1.0f / 1000;
        }
    }

    @Override
    public void onAdjustDismissed(MediaPlayer.SubtitleIndex subIdx, long timeMs) {
        // Only a zero offset reloads the files; any other offset keeps the in-place shifted cues.
        if (timeMs == 0) {
            loadSubtitlesAsync(MediaPlayer.getInstance().getCurrentItem());
        }
    }

    public void register() {
        EventBus.getDefault().register(this);
        MediaPlayer.getInstance().addPlayerListener(new PlaybackListenerAdapter() {
            @Override
            public void onPause(MusicItemInfo musicItemInfo) {
                cancelScheduledUpdate();
            }

            @Override
            public void onPlay(MusicItemInfo musicItemInfo) {
                // With subtitles disabled nothing is loaded, so the lists keep their previous
                // contents.
                if (MediaPlayer.getInstance().isSubtitleEnabled()) {
                    loadSubtitlesAsync(musicItemInfo);
                }
            }

            @Override
            public void onPlayCompleted(MusicItemInfo musicItemInfo, boolean isFromUser) {
                cancelScheduledUpdate();
            }

            @Override
            public void onStop(MusicItemInfo musicItemInfo) {
                cancelScheduledUpdate();
            }
        });
    }

    public void postSubtitleText(MediaPlayer.SubtitleIndex subtitleIndex, String text) {
        // The event's flag is true only for SUB2.
        SubtitleTextChangedEvent subtitleTextChangedEvent = new SubtitleTextChangedEvent(text, subtitleIndex == MediaPlayer.SubtitleIndex.SUB2);
        EventBus.getDefault().post(subtitleTextChangedEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubtitleFileChanged(SubtitleFileChangedEvent subtitleFileChangedEvent) {
        // reload subtitles if file changed
        loadSubtitlesAsync(MediaPlayer.getInstance().getCurrentItem());
        // The reload above finishes later on a background task, so a deleted track's text is
        // cleared now. That reload calls scheduleUpdate, which restarts the tick this branch
        // cancels.
        if (subtitleFileChangedEvent.isDelete) {
            MediaPlayer.SubtitleIndex subtitleIndex = MediaPlayer.SubtitleIndex.SUB1;
            // isDual selects the second track's text to clear.
            if (subtitleFileChangedEvent.isDual) {
                subtitleIndex = MediaPlayer.SubtitleIndex.SUB2;
            }

            // refresh ui
            cancelScheduledUpdate();
            postSubtitleText(subtitleIndex, "");
        }

        SLogger.d("receive subtitle file changed event, isDelete: " + subtitleFileChangedEvent.isDelete
                + ", isDual: " + subtitleFileChangedEvent.isDual);
    }

    /**
     * Times are in seconds. text starts empty so that parseSrt can append joined lines without a
     * null check.
     */
    static class SubtitleCue {
        public double startTime;
        public double endTime;
        public String text = "";

        @Override
        public String toString() {
            return "Subtitle{" +
                    "startTime=" + startTime +
                    ", endTime=" + endTime +
                    ", content='" + text + '\'' +
                    '}';
        }
    }
}
