/*
 * Turns a JSON list of music items from the launch intent into one batch download. onCreate parses
 * the list and picks a resolution, then either offers a reward-ad dialog first or goes straight to
 * checkStoragePermissionAndDownload. The ad path reaches that same method through
 * BatchDownloadRewardListener once the ad is dismissed. After the permission is granted, a loading
 * dialog is shown and MusicDownloader runs on a background task. Its result comes back to the UI
 * thread, which dismisses the dialog, reports failure or opens the download manager, and finishes.
 * It sets no content view, so the dialogs and a toast are all the user sees.
 */
package com.torlabex.download.engine.ui;

import guide.BaseGuideActivity;
import app.res.ids.CommonStringIds;
import dialog.LoadingDialog;
import app.ui.dialog.RewardAdDialog;
import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;
import toast.ToastUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.download.engine.util.MusicDownloader;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.lang.reflect.Type;
import java.util.List;

public class BatchDownloadProviderActivity extends BaseGuideActivity {

    @Override
    protected boolean representAnActivity() {
        return false;
    }

    @Override
    protected boolean useTransparentStyle() {
        return true;
    }

    @Override
    protected boolean needAdapterBackKey() {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra, unparsable JSON and an empty array all arrive here as null or empty, so
        // the user gets the generic failure toast and nothing else runs.
        final List<MusicItemInfo> listToDownload = parseMusicItemList();
        if (CollectionUtils.isEmpty(listToDownload)) {
            ToastUtils.makeText(Framework.getContext(), CommonStringIds.download_failed).show();
            finish();
            return;
        }
        // The stored default resolution applies unless the intent carries a non-zero "resolution"
        // extra. 0 is also what getIntExtra returns when the extra is absent, so 0 cannot select a
        // resolution.
        Resolution resolution = Resolution.parseResolution(AutoPlaySettings.getDefaultResolution());
        int intentResolution = getIntent().getIntExtra("resolution", 0);
        if (0 != intentResolution) {
            resolution = Resolution.parseResolution(intentResolution);
        }
        // Both the app-wide ad switch and the switch for the download reward unit must be on;
        // otherwise the download flow starts with no ad step.
        if (Framework.getConfig().isAdEnabled()
                && AdUtil.isAdEnabled(AdConstants.AdUnit.DOWNLOAD_REWARD)) {
            RewardAdDialog rewardDialog = new RewardAdDialog(this, AdConstants.AdUnit.DOWNLOAD_REWARD, false);
            // Copied into an effectively final local because resolution is reassigned above and so
            // cannot be captured by the lambda.
            final Resolution finalResolution = resolution;
            // Confirming the dialog shows the reward ad, and the ad's dismissal continues the
            // flow. Cancelling sets RESULT_CANCELED and finishes without downloading.
            rewardDialog.setListener(() -> showRewardAdThenDownload(listToDownload, finalResolution));
            rewardDialog.setCancelListener(this::cancelAndFinish);
            rewardDialog.show();
        } else {
            checkStoragePermissionAndDownload(listToDownload, resolution);
        }
    }

    /**
     * Suppresses the exit animation so this transparent activity disappears with no visible
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Builds an implicit intent for the download manager screen. setPackage restricts it to this
     * app, so no other app can answer the action. With CLEAR_TOP, an existing instance in the task
     * has the activities above it cleared instead of a new copy being stacked.
     */
    private static void openDownloadManager(Context callerContext) {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getManagerAction());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Context context = ActivityUtils.resolveContext(callerContext);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only when the resolved context is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setPackage(callerContext.getPackageName());
        ThreadUtils.startActivitySafely(context, intent);
    }

    private static void showProgressDialog(LoadingDialog dialog) {
        dialog.show();
    }

    /**
     * The dialog is created here but shown through a UI-thread post. The same instance is passed
     * to the background task so the completion callback can dismiss it.
     */
    private void startBatchDownload(List<MusicItemInfo> listToDownload, Resolution resolution) {
        LoadingDialog loadingDialog = new LoadingDialog(this);
        ThreadUtils.runOnUiThread(() -> showProgressDialog(loadingDialog));
        // The download runs off the main thread, and downloadAll hands its boolean result back to
        // the UI thread through onBatchFinished.
        TaskExecutor.execute(() -> downloadAll(listToDownload, resolution, loadingDialog), true);
    }

    /**
     * Runs on the UI thread. A false result shows the failure toast and finishes. A true result
     * opens the download manager unless the caller set "shouldJumpManagerActivity" to false, then
     * finishes.
     */
    private void onBatchFinished(LoadingDialog loadingDialog, boolean result) {
        loadingDialog.dismiss();
        if (!result) {
            ToastUtils.makeText(Framework.getContext(), CommonStringIds.download_failed).show();
            finish();
            return;
        }
        // Defaults to true, so callers that omit the extra are taken to the download manager.
        boolean shouldJump = getIntent().getBooleanExtra("shouldJumpManagerActivity", true);
        if (shouldJump) {
            openDownloadManager(this);
        }
        finish();
    }

    /**
     * Runs on the executor thread and blocks there on MusicDownloader, which is given Framework's
     * context rather than this activity.
     */
    private void downloadAll(List<MusicItemInfo> listToDownload, Resolution resolution, LoadingDialog loadingDialog) {
        boolean result = MusicDownloader.downloadAll(Framework.getContext(), listToDownload, resolution);
        ThreadUtils.runOnUiThread(() -> onBatchFinished(loadingDialog, result));
    }

    /**
     * BatchDownloadRewardListener keeps the list and resolution so that, when the ad is dismissed,
     * it can call checkStoragePermissionAndDownload with the same arguments.
     */
    private void showRewardAdThenDownload(List<MusicItemInfo> listToDownload, Resolution resolution) {
        AdUtil.showRewardAd(this, AdConstants.AdUnit.DOWNLOAD_REWARD, new BatchDownloadRewardListener(this, listToDownload, resolution));
    }

    private void cancelAndFinish() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Deserialises the "musicItemInfoList" extra with Gson. It returns null when the extra is
     * missing or empty and also when Gson throws on malformed JSON, so the caller sees a single
     * failure case.
     */
    private List<MusicItemInfo> parseMusicItemList() {
        try {
            Gson gson = new Gson();
            String musicInfoStr = getIntent().getStringExtra("musicItemInfoList");
            if (TextUtils.isEmpty(musicInfoStr)) {
                return null;
            }
            // An anonymous TypeToken subclass keeps the generic List<MusicItemInfo> type at
            // runtime, which a plain List.class could not, so Gson builds MusicItemInfo elements.
            Type type = new com.google.gson.reflect.TypeToken<List<MusicItemInfo>>() {
            }.getType();
            return gson.fromJson(musicInfoStr, type);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Package-private so BatchDownloadRewardListener can re-enter the flow after the ad. On an
     * unsupported device the activity finishes with no toast. Otherwise WRITE_EXTERNAL_STORAGE is
     * requested; only a full grant starts the batch, and a denial just finishes.
     */
    @SuppressWarnings("unchecked")
    final void checkStoragePermissionAndDownload(List<MusicItemInfo> listToDownload, Resolution resolution) {
        if (!DownloadUtils.isSupported(this)) {
            finish();
            return;
        }
        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                startBatchDownload(listToDownload, resolution);
            }

            @Override
            public void onDenied(List permissions, boolean filterAnotherTime) {
                finish();
            }
        }, "android.permission.WRITE_EXTERNAL_STORAGE");
    }
}
