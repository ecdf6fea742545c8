/*
 * Sends a non-empty selection of items to the download helper at a chosen resolution and then
 * finishes the top activity. The caller's activity intent decides the path. Without the
 * includeVideo extra, the stored default resolution is used at once. With it, a pair picker dialog
 * asks first, and downloading waits for its confirm.
 */
package app.menu.action;

import app.dialog2.PairPickerDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.galvalia.music.base.util.MusicDownloadHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

import app.resources.StringIds;
import toast.ToastUtils;

public class DownloadAction extends BaseAction {
    private void downloadWithResolution(List<MusicItemInfo> ytitems, Resolution resolution) {
        MusicDownloadHelper.sendMusicItemsToApp(Framework.getContext(), ytitems, resolution);
        closeActivity();
    }

    /**
     * Casts the context to Activity, so callers must pass an activity; a missing extra counts as
     * false.
     */
    private boolean includeVideoExtra(Context context) {
        Intent intent = ((Activity) context).getIntent();
        return intent.getBooleanExtra("includeVideo", false);
    }

    public void downloadSelected(Context context, List<MusicItemInfo> ytitems) {
        // A null or empty selection only shows a warning; nothing is sent and the activity stays
        // open.
        if (CollectionUtils.isEmpty(ytitems)) {
            ToastUtils.warning(Framework.getContext(), StringIds.empty_selection).show();
            return;
        }

        if (!includeVideoExtra(context)) {
            downloadWithResolution(ytitems, Resolution.parseResolution(AutoPlaySettings.getDefaultResolution()));
        } else {
            PairPickerDialog dialog = new PairPickerDialog(context, true);
            dialog.setListener(new PairPickerDialog.Listener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onConfirm(Pair pair) {
                    dialog.dismiss();
                    // The pair's second value is read as the integer resolution code; cancelling
                    // only dismisses and downloads nothing.
                    downloadWithResolution(ytitems, Resolution.parseResolution((Integer) pair.second));
                }
            });
            dialog.show();
        }

    }
}
