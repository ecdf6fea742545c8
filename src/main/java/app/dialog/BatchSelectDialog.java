/*
 * Non-cancelable prompt at 84% width. Its confirm button loads tracks matching a fixed filter from
 * MusicDbHelper into ObjectCache and opens BatchSelectSongActivity, while cancel only dismisses.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

import res.AppIds;
import res.AppLayouts;
import res.DrawableRes;

public class BatchSelectDialog extends Dialog {
    public BatchSelectDialog(Activity activity) {
        super(activity);

        setContentView(AppLayouts.dialog_batch_select);
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.84f);
        getWindow().setBackgroundDrawableResource(DrawableRes.dialog_bg);

        findViewById(AppIds.action_btn).setOnClickListener(this::onConfirmClicked);
        findViewById(AppIds.close_btn).setOnClickListener(this::onCancelClicked);
    }

    private void onConfirmClicked(View view) {
        openBatchSelect();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void openBatchSelect() {
        // Dismisses first; getContext() still returns the Activity-backed context afterwards, so
        // the launch below still works.
        this.dismiss();
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        intent.putExtra("targetAction", 3);
        // The list is stored under batchSelectData before startActivity is called, so it is
        // already cached when the launch is requested.
        ObjectCache.putCachedObject("batchSelectData", queryTracks());
        getContext().startActivity(intent);
    }

    private List queryTracks() {
        // Builds the where clause media_type=2 AND third_track_id is null AND file_path is not
        // null AND is_hidden=0, and passes null as the third argument.
        String selection = "media_type=2" + " AND " + "third_track_id" + " is null";
        selection = selection + " AND file_path is not null";
        selection = selection + " AND is_hidden=0";
        return MusicDbHelper.getMusicItems(getContext(), selection, null);
    }
}
