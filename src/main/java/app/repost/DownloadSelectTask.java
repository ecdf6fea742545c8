/*
 * Resolves a post's media off the main thread and announces the result by broadcast: start shows a
 * LoadingDialog, then a TaskExecutor job parses the post address, falls back to the wrapper's own
 * data when no media were found, attaches owner and caption, sends the broadcast and dismisses the
 * dialog on the UI thread.
 */
package app.repost;

import dialog.LoadingDialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import instagram.parse.InsPostFallbackParser;

public class DownloadSelectTask {

    private Context context;
    private InsItemWrapper item;

    public DownloadSelectTask(Context context, InsItemWrapper item) {
        this.context = context;
        this.item = item;
    }

    /**
     * A null or empty caption becomes "", so the extras and description never hold null.
     */
    private String getContent() {
        return TextUtils.isEmpty(item.content) ? "" : item.content;
    }

    /**
     * Any exception from dismiss is swallowed, so a dialog that can no longer be dismissed does
     * not end the task.
     */
    private static void dismissQuietly(LoadingDialog dialog) {
        try {
            dialog.dismiss();
        } catch (Exception ignored) {
        }
    }

    private void resolveAndBroadcast(LoadingDialog dialog) {
        SourceInfo sourceInfo;
        try {
            sourceInfo = new InsPostFallbackParser().parse(item.sourceWebsiteUrl, false);
        } catch (Throwable ignored) {
            sourceInfo = new SourceInfo(item.sourceWebsiteUrl);
        }
        // A parse that threw leaves a bare SourceInfo, which is also replaced here if it carries
        // no media.
        if (sourceInfo == null || sourceInfo.mediaItemList == null || sourceInfo.mediaItemList.size() == 0) {
            sourceInfo = item.convert2SourceInfo();
        }
        sourceInfo.mExtraData.put("user", item.owner);
        sourceInfo.mExtraData.put("content", getContent());
        sourceInfo.title = item.owner.getUsername();
        sourceInfo.description = getContent();

        Intent intent = new Intent();
        intent.setAction("com.torlabex.fb.download.action.show.download.select");
        // Limiting the broadcast to this app's package keeps other apps from receiving it.
        intent.setPackage(Framework.getContext().getPackageName());
        intent.putExtra("sourceInfo", sourceInfo);
        context.sendBroadcast(intent);
        DownloadUtils.fetchFileSizesAsync(sourceInfo);

        ThreadUtils.runOnUiThread(() -> dismissQuietly(dialog));
    }

    public void start() {
        LoadingDialog loadingDialog = new LoadingDialog(context);
        loadingDialog.show();
        TaskExecutor.execute(() -> resolveAndBroadcast(loadingDialog));
    }
}
