/*
 * Screen for backing up and restoring the user's music data under an account held by
 * MBackupRestoreHelper. Taps on the rows go through onBackupClick and onRestoreClick. Without an
 * account, the screen shows the progress view and calls requestLogin; onLoginResult then fetches
 * backup info on a TaskExecutor worker and either starts a backup or offers a restore behind the
 * storage permission. The slow calls (backupAll, restoreAll, fetchBackupInfo) run off the UI
 * thread and come back through ThreadUtils.runOnUiThread to hide the progress view, show a toast
 * and redraw. refreshUi redraws the last-backup time, account id, avatar and options menu from the
 * helper's state, and it also runs on every resume.
 */
package com.torlabex.music.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torlabex.music.util.AvatarUtils;
import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;

import java.io.File;

import com.bumptech.glide.signature.ObjectKey;
import base.BaseSupportActivity;
import app.dialog.ActivityPromptDialog;
import app.dialog.BackupCodeDialog;
import app.music.metadata.AutoRecognizeHelper;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;
import res.DrawableRes;
import toast.ToastUtils;

public class MusicBackupRestoreActivity extends BaseSupportActivity {

    /**
     * Delivers the result of fetchBackupInfo on the UI thread; the value may be null, which
     * onBackupInfoLoaded treats as no backup to restore.
     */
    private static interface BackupInfoCallback {
        void accept(MBackupRestoreHelper.MBackupInfo backupInfo);
    }

    /**
     * lastBackupRow and backupRow are looked up with the same ids as lastBackupText and
     * noBackupText, so tapping the account id or the no-backup text both end in onBackupClick.
     */
    private View lastBackupRow;
    private View backupRow;
    private View restoreRow;
    private View permissionRow;
    private View tipsRow;
    private View avatarView;

    /**
     * Made visible when login, backup or restore starts; the finish, login-result and error
     * callbacks hide it again.
     */
    private ViewGroup progressView;
    private ImageView thumbnailView;

    private TextView sizeText;
    private TextView lastBackupText;
    private TextView noBackupText;
    /**
     * Visible only while an account id is stored, as set by refreshUi.
     */
    private SettingItemView autoBackupSwitch;

    private void onTipsClick(View view) {
        showBackupTipsDialog();
    }

    private void onAvatarClick(View view) {
        pickAvatar();
    }

    /**
     * Runs on the UI thread after backupAll; on success refreshUi picks up the new last-backup
     * time before the success toast.
     */
    private void onBackupFinished(boolean result) {
        hideProgress();
        if (result) {
            refreshUi();
            ToastUtils.success(Framework.getContext(), AppStrings.success).show();
        } else {
            ToastUtils.error(Framework.getContext(), AppStrings.failed).show();
        }
    }

    /**
     * Only RESULT_OK reloads the avatar; requestCode and data are not read because loadThumbnail
     * reads the path again from AvatarUtils.
     */
    private void onAvatarSelectResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            loadThumbnail();
        }
    }

    /**
     * Callback of the fetch made after login: with null info a first backup starts at once; with
     * existing info a dialog is shown whose confirm button asks for storage permission and then
     * restores.
     */
    private void onBackupInfoLoaded(MBackupRestoreHelper.MBackupInfo backupInfo) {
        if (backupInfo == null) {
            startBackup();
        } else {
            showRestoreFailedDialog();
        }
    }

    /**
     * Asks AutoRecognizeHelper to update metadata for all media, using the application context so
     * no activity reference is held by the task.
     */
    private static void scanMediaFiles() {
        AutoRecognizeHelper.updateAllMetadata(Framework.getContext());
    }

    private void pickAvatar() {
        Intent intent = new Intent(this, AccountAvatarSelectActivity.class);
        startForResult(intent, (requestCode, resultCode, data) -> {
            onAvatarSelectResult(requestCode, resultCode, data);
        });
    }

    private void onRestoreFinished(boolean result) {
        hideProgress();
        if (result) {
            ToastUtils.success(Framework.getContext(), AppStrings.success).show();
        } else {
            ToastUtils.error(Framework.getContext(), AppStrings.failed).show();
        }
    }

    /**
     * Reached from the permission callback; with no account id it goes to the login path instead
     * of restoring.
     */
    private void restoreData() {
        if (!MBackupRestoreHelper.hasAccountId()) {
            onBackupClick();
            return;
        }
        showProgress();
        TaskExecutor.execute(this::restoreInBackground, true);
    }

    /**
     * Runs on a worker thread. The metadata update is handed to its own TaskExecutor task, and
     * only when restoreAll succeeds; the result is then posted to the UI thread for the toast.
     */
    private void restoreInBackground() {
        boolean result = MBackupRestoreHelper.restoreAll();
        if (result) {
            clearCacheInBackground();
        }

        ThreadUtils.runOnUiThread(() -> onRestoreFinished(result));
    }

    private void refreshBackupInfoView() {
        refreshUi();
    }

    private static void dispatchBackupInfo(BackupInfoCallback callback,
                                           MBackupRestoreHelper.MBackupInfo backupInfo) {
        callback.accept(backupInfo);
    }

    /**
     * Runs on a worker thread from fetchBackupInfo. The callback is posted even when the info is
     * null, and it is posted before the refresh; the screen is refreshed only when info was found.
     */
    private void loadBackupInfo(BackupInfoCallback callback) {
        MBackupRestoreHelper.MBackupInfo backupInfo = MBackupRestoreHelper.fetchBackupInfo();
        if (callback != null) {
            ThreadUtils.runOnUiThread(() -> {
                dispatchBackupInfo(callback, backupInfo);
            });
        }

        if (backupInfo != null) {
            SLogger.d("refresh backup info, timestamp: " + backupInfo.lastBackupTimestamp);
            ThreadUtils.runOnUiThread(this::refreshBackupInfoView);
        }
    }

    /**
     * Shows progress first so the spinner is up before the worker starts; onBackupFinished hides
     * it.
     */
    private void startBackup() {
        showProgress();
        TaskExecutor.execute(this::backupInBackground, true);
    }

    private void backupInBackground() {
        boolean result = MBackupRestoreHelper.backupAll();
        ThreadUtils.runOnUiThread(() -> onBackupFinished(result));
    }

    /**
     * Three cases: with no account id it goes to the login flow; with a last backup time of 0 or
     * below there is nothing to restore, so a backup starts; otherwise a warning dialog opens, and
     * its confirm button calls onBackupConfirmed, which starts a backup.
     */
    private void onRestoreClick() {
        if (!MBackupRestoreHelper.hasAccountId()) {
            onBackupClick();
            return;
        }

        if (MBackupRestoreHelper.getLastBackupTime() <= 0) {
            startBackup();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppStrings.dialogTitle);
        builder.setMessage(AppStrings.restoreWarning);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(AppStrings.confirm, (dialog, which) -> {
            onBackupConfirmed(dialog, which);
        });
        DialogUtils.show(builder);
    }

    /**
     * Acts only when no account id is stored: it shows progress and asks the base class to log in,
     * and onLoginResult later hides the progress. With an account it returns without doing
     * anything.
     */
    private void onBackupClick() {
        // hasAccount
        if (MBackupRestoreHelper.hasAccountId()) {
            return;
        }

        showProgress();
        requestLogin();
    }

    /**
     * restoreData is the action handed to ActivityUtils.runWithPermission, so a restore started
     * from the rows or the dialog goes through the permission request first.
     */
    private void requestStoragePermission() {
        ActivityUtils.runWithPermission(this, () -> {
            restoreData();
        });
    }

    private void onBackupConfirmed(DialogInterface dialog, int which) {
        startBackup();
    }

    private void showBackupTipsDialog() {
        BackupCodeDialog dialog = new BackupCodeDialog(this);
        dialog.show();
    }

    /**
     * Clears only the backup state kept by the helper; refreshUi and the options menu are then
     * redrawn from whatever state resetBackupState leaves.
     */
    private void deleteBackup() {
        hideProgress();
        MBackupRestoreHelper.resetBackupState();
        refreshUi();
        ToastUtils.info(Framework.getContext(), AppStrings.success).show();
    }

    /**
     * Turning the switch on only shows a prompt dialog; turning it off does nothing here.
     */
    private void onAutoBackupToggled(CompoundButton compoundButton, boolean checked) {
        if (checked) {
            ActivityPromptDialog dialog = new ActivityPromptDialog(this);
            dialog.show();
        }
    }

    private void onRestoreDialogConfirmed(DialogInterface dialog, int which) {
        requestStoragePermission();
    }

    private void onBackupRowClick(View view) {
        onBackupClick();
    }

    private void onBackupRowAltClick(View view) {
        onBackupClick();
    }

    private void onRestoreRowClick(View view) {
        onRestoreClick();
    }

    private void onPermissionRowClick(View view) {
        requestStoragePermission();
    }

    private void clearCacheInBackground() {
        TaskExecutor.execute(MusicBackupRestoreActivity::scanMediaFiles);
    }

    /**
     * Without an account id it returns at once, and the callback is never called, so
     * onBackupInfoLoaded does not run.
     */
    private void fetchBackupInfo(BackupInfoCallback callback) {
        if (!MBackupRestoreHelper.hasAccountId()) {
            return;
        }

        TaskExecutor.execute(() -> {
            loadBackupInfo(callback);
        }, true);
    }

    /**
     * The positive button leads to onRestoreDialogConfirmed, then requestStoragePermission, then
     * restoreData.
     */
    private void showRestoreFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(AppStrings.dialogTitle);
        builder.setMessage(AppStrings.restoreFailedMessage);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(AppStrings.grantPermission, (dialog, which) -> {
            onRestoreDialogConfirmed(dialog, which);
        });
        DialogUtils.show(builder);
    }

    private void showProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The Glide signature decides whether a cached image is reused. For a path starting with "/",
     * it is the file's lastModified time (0 if the file is missing), so a replaced avatar file
     * loads fresh. For other paths, it is a hash of the path, so the cache entry changes only when
     * the path changes. Nothing is loaded when the path is empty or no network is available, and
     * the current image stays.
     */
    private void loadThumbnail() {
        if (thumbnailView == null) {
            return;
        }

        String sig = "" + System.currentTimeMillis();
        String avatarPath = AvatarUtils.getAvatarPath();
        if (!TextUtils.isEmpty(avatarPath)) {
            sig = HashUtils.hash(avatarPath);
            if (avatarPath.startsWith("/")) {
                sig = String.valueOf(new File(avatarPath).lastModified());
            }
        }

        if (!TextUtils.isEmpty(avatarPath)
                && ThreadUtils.isNetworkAvailable(this)) {

            Glide.with(this).load(avatarPath)
                    .signature(new ObjectKey(sig))
                    .placeholder(DrawableRes.defaultAvatar)
                    .into(thumbnailView);
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    /**
     * A value of exactly 0 shows the emptySize string instead of the formatted date and time.
     */
    private String getLastBackupSizeText() {
        long lastBackupTime = MBackupRestoreHelper.getLastBackupTime();
        if (lastBackupTime == 0) {
            return Framework.getContext().getString(AppStrings.emptySize);
        }

        return DateUtils.formatDateTime(this, lastBackupTime, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * The null check on lastBackupText also covers noBackupText and autoBackupSwitch, which
     * bindViews looks up together. invalidateOptionsMenu makes onPrepareOptionsMenu show or hide
     * the delete item again.
     */
    private void refreshUi() {
        if (sizeText != null) {
            String sizeText = getLastBackupSizeText();
            // For example, a stored time of 0 puts the emptySize string into lastBackupFormat; any
            // other value is formatted as a date and time.
            this.sizeText.setText(getString(AppStrings.lastBackupFormat, sizeText));
        }

        if (lastBackupText != null) {
            String accountId = MBackupRestoreHelper.getAccountId();
            if (!TextUtils.isEmpty(accountId)) {
                lastBackupText.setText(accountId);
                lastBackupText.setVisibility(View.VISIBLE);
                noBackupText.setVisibility(View.GONE);
                autoBackupSwitch.setVisibility(View.VISIBLE);
            } else {
                lastBackupText.setVisibility(View.GONE);
                noBackupText.setVisibility(View.VISIBLE);
                autoBackupSwitch.setVisibility(View.GONE);
            }
        }

        loadThumbnail();
        invalidateOptionsMenu();
    }

    /**
     * Every listed id must exist in backupRestoreLayout, because the click listeners are set
     * without null checks. thumbnailView and avatarView are the same view, both found with
     * avatarView.
     */
    private void bindViews() {
        sizeText = findViewById(AppIds.sizeText);
        lastBackupText = findViewById(AppIds.lastBackupText);
        noBackupText = findViewById(AppIds.noBackupText);
        progressView = findViewById(AppIds.progressView);
        thumbnailView = findViewById(AppIds.avatarView);
        autoBackupSwitch = findViewById(AppIds.autoBackupSwitch);
        lastBackupRow = findViewById(AppIds.lastBackupText);
        backupRow = findViewById(AppIds.noBackupText);
        restoreRow = findViewById(AppIds.restoreRow);
        permissionRow = findViewById(AppIds.permissionRow);
        tipsRow = findViewById(AppIds.tipsRow);
        avatarView = findViewById(AppIds.avatarView);

        lastBackupRow.setOnClickListener(this::onBackupRowClick);
        backupRow.setOnClickListener(this::onBackupRowAltClick);
        restoreRow.setOnClickListener(this::onRestoreRowClick);
        permissionRow.setOnClickListener(this::onPermissionRowClick);
        tipsRow.setOnClickListener(this::onTipsClick);
        avatarView.setOnClickListener(this::onAvatarClick);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete item is shown only while an account id is stored.
        MenuItem deleteMenuItem = menu.findItem(AppIds.deleteMenuItem);
        deleteMenuItem.setVisible(MBackupRestoreHelper.hasAccountId());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected boolean usesCustomLayout() {
        return true;
    }

    /**
     * Hides the progress view shown by onBackupClick. On success it redraws the account views,
     * then fetches backup info to decide between a first backup and a restore.
     */
    @Override
    protected void onLoginResult(boolean success) {
        hideProgress();

        if (!success) {
            ToastUtils.error(Framework.getContext(), AppStrings.failed).show();
            return;
        }

        refreshUi();
        fetchBackupInfo((backupInfo) -> {
            onBackupInfoLoaded(backupInfo);
        });
    }

    @Override
    protected void onBackupError(String error) {
        hideProgress();
        ToastUtils.error(Framework.getContext(), AppStrings.error).show();
    }

    /**
     * bindViews must run before the toolbar and noBackupText setup, which use the bound views.
     * fetchBackupInfo(null) only refreshes the screen when backup info exists; nothing is backed
     * up or restored from here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.backupRestoreLayout);
        bindViews();

        setTitleText("");
        getToolbar().setElevation(0);
        noBackupText.setPaintFlags(noBackupText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        loadThumbnail();
        fetchBackupInfo(null);

        autoBackupSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            onAutoBackupToggled(compoundButton, checked);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.backupRestoreMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppIds.deleteMenuItem) {
            deleteBackup();
        }
        if (item.getItemId() == AppIds.tipsMenuItem) {
            showBackupTipsDialog();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshUi();
    }
}
