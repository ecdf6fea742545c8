package subtitle;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resources.StringIds;
import app.ui.adapter.ItemSizeAdapter;

import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTSubtitle;
import com.galvalia.app.youtube.api.util.SubtitleCueUtils;
import com.galvalia.app.youtube.music.ui.view.YTSubtitleLanguageView;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

/**
 * The caption text of a streaming-site video: its caption languages in a row, the chosen track's
 * lines with their times (a tap seeks the player there, a long press copies the line) and a
 * button copying the whole text. The first track is shown at once.
 */
public class SubtitleDialog extends Dialog {
    private final ItemSizeAdapter adapter;
    private final View progress;
    private YTSubtitle current;

    public SubtitleDialog(Context context, String title, List<YTSubtitle> subtitles) {
        super(context);
        setContentView(R.layout.subtitle_yt_dialog);
        ((TextView) findViewById(R.id.yt_subtitle_title)).setText(title);
        progress = findViewById(R.id.yt_subtitle_progress);

        RecyclerView list = findViewById(R.id.yt_subtitle_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ItemSizeAdapter(context, new ArrayList<>());
        adapter.setOnItemClickListener(item -> MediaPlayer.getInstance().seekTo(item.getStartTime()));
        list.setAdapter(adapter);

        findViewById(R.id.yt_subtitle_copy).setOnClickListener(v -> copyAll());
        YTSubtitleLanguageView languages = findViewById(R.id.yt_subtitle_languages);
        languages.update(subtitles, this::load);
        if (subtitles != null && !subtitles.isEmpty()) {
            load(subtitles.get(0));
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void load(YTSubtitle subtitle) {
        current = subtitle;
        progress.setVisibility(View.VISIBLE);
        SubtitleCueUtils.fetchCues(subtitle.baseUrl, cues -> {
            List<SubtitleCueUtils.SubtitleItem> items = SubtitleCueUtils.convertCues(cues);
            ThreadUtils.runOnUiThread(() -> show(subtitle, items));
        });
    }

    private void show(YTSubtitle subtitle, List<SubtitleCueUtils.SubtitleItem> items) {
        // A reply for a track that is no longer chosen is dropped.
        if (subtitle != current) {
            return;
        }
        progress.setVisibility(View.GONE);
        adapter.setItems(items);
        if (items.isEmpty()) {
            ToastUtils.warning(getContext(), StringIds.noSubtitleContent).show();
        }
    }

    private void copyAll() {
        List<SubtitleCueUtils.SubtitleItem> items = adapter.getItems();
        if (items == null || items.isEmpty()) {
            ToastUtils.warning(getContext(), StringIds.noSubtitleContent).show();
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (SubtitleCueUtils.SubtitleItem item : items) {
            sb.append(item.text).append('\n');
        }
        ClipboardHelper.getInstance(getContext()).copy("summary", sb.toString());
        ToastUtils.success(Framework.getContext(), StringIds.summaryCopied).show();
    }
}
