/*
 * Non-cancelable prompt at 80% width that either opens MusicBackupRestoreActivity or just closes;
 * both buttons end by dismissing the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.torlabex.music.ui.MusicBackupRestoreActivity;
import com.dalmelia.lib.uitls.DensityUtils;

import res.AppIds;
import res.AppLayouts;
import res.DrawableRes;

public class BackupPromptDialog extends Dialog {
    public BackupPromptDialog(Activity activity) {
        super(activity);

        setContentView(AppLayouts.dialog_backup_prompt);
        setCancelable(false);

        DensityUtils.setWidthRatio(getWindow(), 0.8f);
        getWindow().setBackgroundDrawableResource(DrawableRes.dialog_bg);

        findViewById(AppIds.action_btn).setOnClickListener(this::onConfirmClicked);
        findViewById(AppIds.close_btn).setOnClickListener(this::onCancelClicked);
    }

    private void onConfirmClicked(View view) {
        openBackupRestore();
    }

    private void onCancelClicked(View view) {
        dismiss();
    }

    private void openBackupRestore() {
        Intent intent = new Intent(getContext(), MusicBackupRestoreActivity.class);
        // The dialog's context wraps the Activity passed to the constructor, and the dismissal
        // comes after the launch call, so the prompt closes once the activity has been requested.
        getContext().startActivity(intent);
        dismiss();
    }
}
