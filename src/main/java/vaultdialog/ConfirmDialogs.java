package vaultdialog;

import android.content.Context;

import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.galvalia.phone.safe.folder.db.VaultItemInfo;

import java.io.File;
import java.util.List;

import app.dialog4.ConfirmDialog;
import vaultexport.ExportTask;

/**
 * Asks before moving vault items back to where they came from, then moves them and calls onDone
 * on the main thread.
 */
public class ConfirmDialogs {
    public static void confirm(Context context, List<VaultItemInfo> items, Runnable onDone) {
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                Context app = context.getApplicationContext();
                TaskExecutor.execute(() -> {
                    for (VaultItemInfo item : items) {
                        ExportTask.moveOut(app, item, new File(item.originPath));
                    }
                    ThreadUtils.runOnUiThread(onDone);
                });
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
