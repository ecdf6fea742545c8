/*
 * Shows play statistics for one media type, taken from the "mediaType" extra: a total play time, a
 * play count, and up to 100 most-played items. onCreate starts two independent TaskExecutor jobs.
 * computeSummary formats both summary lines, and queryTopTracks reads the sorted rows. Each job
 * posts back through ThreadUtils.runOnUiThread and updates only its own views, so they can finish
 * in either order. setupList must run before loadStats, because showTopTracks writes into the
 * adapter.
 */
package com.torlabex.music.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.util.PlayTimeRecorder;
import com.torlabex.whatsapp.sticker.util.SizeTagHandler;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;

import adapter.TopTracksAdapter;
import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;

public class MusicAnalyzeActivity extends ToolbarBaseActivity {
    private TextView durationText;
    private TextView countText;
    private RecyclerView recyclerView;
    private ViewGroup progressContainer;

    private TopTracksAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.musicAnalyze);

        bindViews();

        // mediaType 0 selects the video title; any other value, including the default 2 used when
        // the extra is absent, selects the audio title.
        setTitleRes(getMediaType() == 0 ?
                AppStrings.analyzeTitleVideo :
                AppStrings.analyzeTitleAudio);

        TaskExecutor.execute(this::computeSummary, true);
        setupList();
        loadStats();
    }

    private void bindViews() {
        durationText = findViewById(AppIds.durationText);
        countText = findViewById(AppIds.countText);
        recyclerView = findViewById(AppIds.recyclerView);
        progressContainer = findViewById(AppIds.progressContainer);
    }

    private void showProgress() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressContainer != null) {
            progressContainer.setVisibility(View.GONE);
        }
    }

    private int getMediaType() {
        // Read from the intent on every call, returning 2 when the extra is missing.
        return getIntent().getIntExtra("mediaType", 2);
    }

    private void setupList() {
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        lm.setOrientation(RecyclerView.VERTICAL);
        adapter = new TopTracksAdapter(getContext(), getMediaType());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
    }

    private void loadStats() {
        // The overlay goes up before the query and comes down only in showTopTracks, once the rows
        // arrive.
        showProgress();
        TaskExecutor.execute(this::queryTopTracks, true);
    }

    private void queryTopTracks() {
        // Selects rows with play_count above zero for this media type, most played first, with
        // ties broken by the latest update_time. The LIMIT is carried inside the order text and
        // caps the result at 100 rows.
        List records = MusicDbHelper
                .queryMusicItemsSorted(this,
                        "play_count>0 AND media_type=" + getMediaType(),
                        null,
                        "play_count DESC, update_time DESC"
                                + " LIMIT 100");
        ThreadUtils.runOnUiThread(() -> showTopTracks(records));
    }

    private void showTopTracks(List records) {
        adapter.setItems(records);
        hideProgress();
    }

    private void computeSummary() {
        Spanned duration = formatDuration();
        Spanned count = formatCount();
        ThreadUtils.runOnUiThread(() -> applySummary(duration, count));
    }

    private void applySummary(Spanned duration, Spanned count) {
        durationText.setText(duration);
        countText.setText(count);
    }

    private Spanned formatDuration() {
        int totalMinutes = PlayTimeRecorder.getPlayMinutes(getMediaType());
        // Splits the total minutes into hours and minutes, each padded to two digits. For example,
        // 125 gives "02" and "05", and 600 gives "10" and "00"; 100 hours or more keep all their
        // digits.
        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;
        // The formatted string is parsed as HTML, and SizeTagHandler(24) receives the tags that
        // Html does not handle itself.
        return Html.fromHtml(
                getString(AppStrings.durationSummaryFormat,
                        (hours <= 9 ? "0" : "") + hours,
                        (minutes <= 9 ? "0" : "") + minutes),
                null,
                new SizeTagHandler(24)
        );
    }

    private Spanned formatCount() {
        // The played count is inserted without padding and parsed the same way as the duration
        // line, with the same tag handler.
        return Html.fromHtml(
                getString(AppStrings.countSummaryFormat, PlayTimeRecorder.getPlayedCount(getMediaType())),
                null,
                new SizeTagHandler(24)
        );
    }
}
