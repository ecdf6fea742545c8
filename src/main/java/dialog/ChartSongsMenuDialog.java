package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrelor.R;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.charts.model.TChartCategory;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

/**
 * The "more" menu of a song chart: play its songs shuffled, or keep them as a playlist of the
 * chart's name.
 */
public class ChartSongsMenuDialog extends AlertDialog {

    public ChartSongsMenuDialog(Context context, TChartCategory category, List<MusicItemInfo> songs) {
        super(context);
        setTitle(category.getTitle());
        String[] actions = {context.getString(R.string.chart_menu_shuffle), context.getString(R.string.chart_menu_save)};
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, actions));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (position == 0) {
                MusicPlayHelper.shufflePlayList(context, category.getTitle(), songs);
            } else {
                TaskExecutor.execute(() -> saveAsPlaylist(category.getTitle(), songs));
            }
        });
        setView(list);
    }

    private static void saveAsPlaylist(String name, List<MusicItemInfo> songs) {
        Context context = Framework.getContext();
        PlayListInfo playListInfo = new PlayListInfo();
        playListInfo.name = name;
        long playlistId = MediaRecordDb.insertPlayList(context, playListInfo);
        MediaRecordDb.addItemsToPlaylist(context, playlistId, new ArrayList<>(songs));
        ThreadUtils.runOnUiThread(() -> ToastUtils.makeText(context, R.string.chart_saved).show());
    }
}
