package app.dialog;

import android.content.Context;

import com.elrelor.R;
import com.galvalia.app.youtube.api.model.YTItem;
import com.torlabex.download.engine.util.DownloadUtils;

import ytutil.YTPlaybackHelper;

/** What to do with a video of a list: download it, or play it. */
public class ChooseOptionDialog extends ListPickerDialog {
    public ChooseOptionDialog(Context context, YTItem item) {
        super(context, new String[]{context.getString(R.string.yt_option_download), context.getString(R.string.yt_option_play)},
                new int[]{0, 1}, -1);
        setOnPickListener(pair -> {
            if ((Integer) pair.second == 0) {
                DownloadUtils.startDownload(context, item.getTargetUrl());
            } else {
                YTPlaybackHelper.play(context, item);
            }
        });
    }
}
