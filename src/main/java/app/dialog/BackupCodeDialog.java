/*
 * Bottom sheet that creates a cloud backup code and restores data from a code the user types.
 * Backup and restore each show the progress view and hand their cloud call to TaskExecutor. Each
 * then finishes in a callback posted through ThreadUtils.runOnUiThread, which hides the progress
 * view and shows a toast. The last backup code is kept in CacheManager under one key: it is
 * written after each backup and read back when the dialog is built. The restore code is typed into
 * a separate InputTextDialog.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.CacheManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.AppThemes;
import toast.ToastUtils;

public class BackupCodeDialog extends FullScreenBottomSheetDialog {
    private TextView codeText;
    private TextView hintText;
    private View progressView;

    private View backupButton;
    private View restoreButton;
    private View closeButton;

    public BackupCodeDialog(Context context) {
        super(context, AppThemes.dialog_theme);
        setContentView(AppLayouts.dialog_backup_code);
        initViews();
        // The two strings fill the placeholders of the backup_hint format string to build the hint
        // text.
        String googleStr = context.getString(AppStrings.backup_hint_first_part);
        String facebookStr = context.getString(AppStrings.backup_hint_second_part);
        hintText.setText(context.getString(AppStrings.backup_hint, googleStr, facebookStr));

        String code = loadSavedCode();
        // With nothing cached, the code view keeps the text from the layout.
        if (!TextUtils.isEmpty(code)) {
            codeText.setText(code);
        }

        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initViews() {
        codeText = findViewById(AppIds.code_tv);
        hintText = findViewById(AppIds.hint_tv);
        progressView = findViewById(AppIds.progress_view);

        backupButton = findViewById(AppIds.backup_btn);
        restoreButton = findViewById(AppIds.restore_btn);
        closeButton = findViewById(AppIds.close_btn);

        backupButton.setOnClickListener(this::onBackupClicked);
        restoreButton.setOnClickListener(this::onRestoreClicked);
        closeButton.setOnClickListener(this::onCloseClicked);
    }

    private void onBackupClicked(View view) {
        startBackup();
    }

    private void onRestoreClicked(View view) {
        showCodeInput();
    }

    private void onCloseClicked(View view) {
        closeDialog();
    }

    private void startBackup() {
        showProgress();
        // Returns at once; the result arrives later in onBackupDone.
        TaskExecutor.execute(this::doBackup, true);
    }

    /**
     * The code is cached before the UI callback runs, whatever backupToCloud returned, including
     * an empty or null value.
     */
    private void doBackup() {
        String code = MBackupRestoreHelper.backupToCloud();
        saveCode(code);
        ThreadUtils.runOnUiThread(() -> onBackupDone(code));
    }

    private void onBackupDone(String code) {
        hideProgress();
        // An empty or null code counts as failure and leaves the previously shown code in place.
        if (!TextUtils.isEmpty(code)) {
            codeText.setText(code);
            ToastUtils.success(Framework.getContext(), AppStrings.operation_success).show();
        } else {
            ToastUtils.error(Framework.getContext(), AppStrings.operation_failed).show();
        }
    }

    private void showProgress() {
        // The null check lets the progress calls run even if the layout has no progress view.
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    private void hideProgress() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void closeDialog() {
        this.dismiss();
    }

    private void showCodeInput() {
        InputTextDialog dialog = new InputTextDialog(getContext());
        // InputTextDialog only calls this for non-empty text, so restoreWithCode never gets an
        // empty string from here.
        dialog.setOnSubmitListener(this::onCodeEntered);
        dialog.show();
    }

    private void onCodeEntered(String code) {
        restoreWithCode(code);
    }

    private void restoreWithCode(String code) {
        showProgress();
        TaskExecutor.execute(() -> restoreFromCode(code), true);
    }

    private void restoreFromCode(String code) {
        boolean success = MBackupRestoreHelper.restoreFromCloud(code);
        ThreadUtils.runOnUiThread(() -> onRestoreDone(success));
    }

    private void onRestoreDone(boolean success) {
        hideProgress();
        // Only a successful restore closes the sheet; on failure it stays open for another try.
        if (success) {
            ToastUtils.success(Framework.getContext(), AppStrings.operation_success).show();
            this.dismiss();
        } else {
            ToastUtils.error(Framework.getContext(), AppStrings.operation_failed).show();
        }
    }

    private void saveCode(String code) {
        // Uses the same key that loadSavedCode reads.
        CacheManager.getInstance().putString("backup_code", code, 3600);
    }

    private String loadSavedCode() {
        return CacheManager.getInstance().getString("backup_code");
    }
}
