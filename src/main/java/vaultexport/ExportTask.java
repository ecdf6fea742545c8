package vaultexport;

import android.content.Context;
import android.os.Environment;

import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.galvalia.phone.safe.folder.db.VaultItemInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.dialog4.ProgressDialogHelper;
import vault.VaultUris;

/**
 * Takes items out of the vault into the public Download/Vault folder, with a progress dialog.
 */
public class ExportTask {
    public interface ExportListener {
        void onFileExported(File file, VaultItemInfo item, boolean allDone);

        void onExported(List<VaultItemInfo> items);
    }

    private final Context context;
    private final List<VaultItemInfo> items;

    public ExportTask(Context context, List<VaultItemInfo> items) {
        this.context = context;
        this.items = items;
    }

    public static File getExportDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Vault");
    }

    public void start(ExportListener listener) {
        ProgressDialogHelper progress = new ProgressDialogHelper();
        progress.show(context);
        Context app = context.getApplicationContext();
        TaskExecutor.execute(() -> {
            List<VaultItemInfo> exported = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                VaultItemInfo item = items.get(i);
                File target = new File(getExportDir(), item.name);
                String message = (i + 1) + "/" + items.size() + " " + item.name;
                ThreadUtils.runOnUiThread(() -> progress.setMessage(message));
                if (moveOut(app, item, target)) {
                    exported.add(item);
                    boolean allDone = i == items.size() - 1;
                    ThreadUtils.runOnUiThread(() -> listener.onFileExported(target, item, allDone));
                }
            }
            ThreadUtils.runOnUiThread(() -> {
                progress.dismiss();
                listener.onExported(exported);
            });
        });
    }

    /** Moves the item's file to target and drops it from the vault; false when the move fails. */
    public static boolean moveOut(Context context, VaultItemInfo item, File target) {
        try {
            target.getParentFile().mkdirs();
            Files.move(new File(item.path).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            return false;
        }
        context.getContentResolver().delete(VaultUris.ROOT, "_id = ?", new String[]{String.valueOf(item.id)});
        return true;
    }
}
