/*
 * Appends a non-empty selection to the play queue, confirms with a success toast, then finishes
 * the top activity. A null or empty selection only shows a warning toast.
 */
package app.menu.action;

import android.content.Context;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.List;

import app.resources.StringIds;
import toast.ToastUtils;

public class PlayQueueAction extends BaseAction {
    public void addToPlayQueue(Context context, List<MusicItemInfo> ytitems) {
        if (CollectionUtils.isEmpty(ytitems)) {
            ToastUtils.warning(Framework.getContext(), StringIds.empty_selection).show();
            return;
        }

        // The queue belongs to the singleton manager, not to this action.
        PlayQueueManager.getInstance().addToQueue(ytitems);
        ToastUtils.success(Framework.getContext(), StringIds.added_to_queue).show();

        closeActivity();
    }
}
