/*
 * Opens InsRepostActivity for a post wrapped in InsItemWrapper: start shows a LoadingDialog, a
 * TaskExecutor job parses the post address into a SourceInfo, overlays the wrapper's owner,
 * caption and media, starts the activity with it as the "sources" extra and then dismisses the
 * dialog on the UI thread.
 */
package app.repost;

import dialog.LoadingDialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.ui.InsRepostActivity;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import instagram.parse.InsPostFallbackParser;

public class InsRepostLauncher {

    private Context context;
    private InsItemWrapper item;

    public InsRepostLauncher(Context context, InsItemWrapper item) {
        this.context = context;
        this.item = item;
    }

    public void start() {
        LoadingDialog mLoadingDialog = new LoadingDialog(context);
        mLoadingDialog.show();

        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                SourceInfo sourceInfo;
                try {
                    InsPostFallbackParser parser = new InsPostFallbackParser();
                    sourceInfo = parser.parse(item.sourceWebsiteUrl, false);
                }catch (Throwable throwable){
                    // Any Throwable from parsing yields a SourceInfo holding only the address, so
                    // the launch still goes ahead.
                    sourceInfo = new SourceInfo(item.sourceWebsiteUrl);
                }
                sourceInfo.mExtraData.put("user", item.owner);
                sourceInfo.mExtraData.put("content", item.content);
                // The wrapper's media list replaces whatever the parser found, and the caption
                // serves as both title and description.
                sourceInfo.mediaItemList = item.mediaItemList;
                sourceInfo.description = item.content;
                sourceInfo.title = item.content;

                Intent intent = new Intent(context, InsRepostActivity.class);
                intent.putExtra("sources", sourceInfo);
                // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);

                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
            }
        });
    }
}
