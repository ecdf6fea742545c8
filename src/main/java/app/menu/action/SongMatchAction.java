/*
 * Runs a song search for each selected item in turn inside a TaskExecutor task, posting a progress
 * event before each one. Meanwhile a loading dialog is shown on the top activity. The calling
 * activity is finished first, so the dialog attaches to whatever activity is then on top. Each
 * search blocks the task on a latch until the request succeeds, fails or ten seconds pass. After
 * the last item, the dialog is dismissed and a toast is shown on the UI thread. The loadingDialog
 * field is shared between startMatch and that finishing callback.
 */
package app.menu.action;

import app.dialog2.MatchSongDialog;

import android.app.Activity;
import android.content.Context;

import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.event.MatchSongEvent;
import com.galvalia.music.base.util.MusicApiHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import app.resources.StringIds;
import toast.ToastUtils;

public class SongMatchAction extends BaseAction {
    private MatchSongDialog loadingDialog;

    private void searchSongAndWait(MusicItemInfo itemInfo) {
        CountDownLatch latch = new CountDownLatch(1);
        MusicApiHelper.searchSongs(itemInfo.getQuery(), new YTReqListener<List<MusicItemInfo>>() {
            public void onResult(List list) {
            }

            @Override
            public void onError(String httpMethod, int errorCode, String message) {
                latch.countDown();
            }

            @Override
            public void onSuccess(List<MusicItemInfo> list) {
                onResult(list);
                latch.countDown();
            }
        });

        // Wait for the search to finish, at most 10 seconds per song
        try {
            latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {

        }
    }

    private void matchSongs(List<MusicItemInfo> ytitems) {
        int total = ytitems.size();
        int remain = total;
        for (MusicItemInfo itemInfo : ytitems) {
            // The event carries the total and the count still to search, including this item: for
            // 3 items it posts remain 3, then 2, then 1.
            EventBus.getDefault().post(new MatchSongEvent(itemInfo.getTrack(), total, remain));
            searchSongAndWait(itemInfo);
            --remain;

            // Remain reaches zero only after the last item, so finishing is signalled once. Dialog
            // dismissal must run on the UI thread, which notifyMatchFinished handles.
            if (remain == 0) {
                notifyMatchFinished();
            }
        }
    }

    private void onMatchFinished() {
        // The field is null when no activity was on top at start.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        ToastUtils.success(Framework.getContext(), StringIds.match_finished).show();
    }

    private void notifyMatchFinished() {
        ThreadUtils.runOnUiThread(() -> onMatchFinished());
    }

    public void startMatch(Context context, List<MusicItemInfo> ytitems) {
        if (CollectionUtils.isEmpty(ytitems)) {
            ToastUtils.warning(Framework.getContext(), StringIds.empty_selection).show();
            return;
        }

        closeActivity();
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            loadingDialog = new MatchSongDialog(activity);
            loadingDialog.show();
        }

        TaskExecutor.execute(() -> matchSongs(ytitems));
    }
}
