/*
 * Shares the media of one source from a screen that closes itself when there is nothing to share.
 * The "sources" extra becomes a WillDownloadItem, whose items are split into ones saved straight
 * to the gallery and ones queued with the download manager. Both groups run at once on a
 * background task that waits on a latch counted down once per finished item, for at most 60
 * seconds. Then the saved records for the source URL are read back from the database, turned into
 * content URIs and handed to a share dialog on the main thread. Sharing or cancelling the dialog
 * finishes the activity.
 */
package com.torlabex.instagram.ui;

import android.content.Context;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.base.ToolbarBaseActivity;
import com.torlabex.download.engine.download.DownloadInfo;
import downloader.DownloadCallback;
import app.repost.GalleryImageSaver;
import app.repost.SaveCallback;
import share.ShareEvents;
import share.ShareDialog;
import toast.ToastUtils;

import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.model.WillDownloadItem;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.instagram.R;
import com.torlabex.lib.share.ShareInfo;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.image.pickup.MimeType;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.ActivityListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Holds no state across calls besides the two views; the whole flow is driven from onCreate.
 */
public class InsShareActivity extends ToolbarBaseActivity implements ActivityListener {
    private View closeButton;
    private ViewGroup container;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations turns off the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ins_share);
        initViews();

        // The extra must be a Serializable SourceInfo; a missing one, or one reporting no media,
        // closes the screen before any work starts.
        SourceInfo sourceInfo = (SourceInfo) getIntent().getSerializableExtra("sources");
        if (sourceInfo == null || sourceInfo.isNoMedia()) {
            SLogger.e("There is no source params");
            finish();
            return;
        }

        WillDownloadItem willDownloadItem = new WillDownloadItem(sourceInfo);
        // The assignment shares the same list object, so the item sees exactly the source's media
        // list.
        willDownloadItem.mediaItemList = sourceInfo.mediaItemList;
        downloadItems(willDownloadItem);
    }

    private void initViews() {
        container = findViewById(R.id.content_container);

        closeButton = findViewById(R.id.close_btn);
        closeButton.setOnClickListener(v -> onCloseClicked(v));
    }

    private void downloadItems(final WillDownloadItem willDownloadItem) {
        final List<DownloadItem> preDownloadList = willDownloadItem.getDirectSaveItemList();
        final List<DownloadItem> mustDownloadObservableList = willDownloadItem.getMustDownloadInfoList();

        // With no items at all there is nothing to count down, so the screen closes instead of
        // waiting.
        if ((preDownloadList.size() + mustDownloadObservableList.size()) == 0) {
            finish();
            return;
        }

        // The count is the total of both lists, e.g. 2 direct saves plus 1 download gives 3, and
        // each item's callback takes off one.
        final CountDownLatch countDownLatch = new CountDownLatch(preDownloadList.size() + mustDownloadObservableList.size());
        // The wait below blocks, so the whole sequence runs off the main thread.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                downloadEachItem(preDownloadList, countDownLatch);
                downloadItemsWithCallback(mustDownloadObservableList, countDownLatch);

                try {
                    // Returns when all items report back or after 60 seconds, whichever is first;
                    // sharing goes ahead in either case with whatever records exist by then.
                    countDownLatch.await(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {

                }

                // Called on this worker thread, which is why shareItems posts its UI work to the
                // main thread.
                shareItems(willDownloadItem);
            }
        });
    }

    /**
     * Each item is saved on its own task, and the latch is counted down on every result, success
     * or not.
     */
    private void downloadEachItem(List<DownloadItem> preDownloadList, CountDownLatch countDownLatch) {
        if (preDownloadList != null && preDownloadList.size() > 0) {
            for (DownloadItem item : preDownloadList) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        GalleryImageSaver imageSaver = new GalleryImageSaver(Framework.getContext(), item);
                        imageSaver.saveWithCallback(new SaveCallback() {
                            @Override
                            public void onResult(boolean success) {
                                countDownLatch.countDown();
                            }
                        });
                    }
                });
            }
        }
    }

    private void downloadItemsWithCallback(List<DownloadItem> mustDownloadObservableList, CountDownLatch countDownLatch) {
        if (mustDownloadObservableList != null && mustDownloadObservableList.size() > 0) {
            for (DownloadItem item : mustDownloadObservableList) {
                // Errors and completions both count down, so a failed download still frees its
                // slot in the latch; progress is ignored.
                DownloadManager.getInstance().enqueueTask(Framework.getContext(), item, new DownloadCallback() {
                    @Override
                    public void onProgress(String url, DownloadInfo info) {
                    }

                    @Override
                    public void onError(String url, Throwable t) {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onCompleted(String url, File file) {
                        countDownLatch.countDown();
                    }
                });
            }
        }
    }

    private void onCloseClicked(View v) {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Works from the stored records for the source URL rather than the in-memory lists, so it
     * picks up every record saved under that URL.
     */
    private void shareItems(WillDownloadItem willDownloadItem) {
        // the url is escaped as an SQL string literal
        String where = "source_url=" + DatabaseUtils.sqlEscapeString(String.valueOf(willDownloadItem.sourceWebsiteUrl));
        List<DownloadItem> itemList = DownloadRecordDao.query(this, where, null);
        if (itemList == null || itemList.size() == 0) {
            finish();
            return;
        }

        int imageCnt = 0, videoCnt = 0;
        for (DownloadItem item : itemList) {
            if (!item.isVideo()) {
                imageCnt++;
            }
            if (item.isVideo()) {
                videoCnt++;
            }
        }
        // Only all images or a single video may be shared: 3 images or 1 video pass, while 1 image
        // plus 1 video, or 2 videos, end in a failure toast.
        if ((imageCnt > 0 && videoCnt > 0) || videoCnt > 1) {
            // This runs on a worker thread: the toast and the finish go to the main thread.
            ThreadUtils.runOnUiThread(() -> {
                ToastUtils.makeText(Framework.getContext(), R.string.operation_failed, Toast.LENGTH_LONG).show();
                finish();
            });
            return;
        }

        final ArrayList<Uri> uris = new ArrayList<>();
        // Records with an empty path or a missing file are skipped, so the URI list can be shorter
        // than the record list, or empty.
        for (DownloadItem item : itemList) {
            Uri uri = getFileUri(this, item.getDownloadedFilePath());
            if (uri != null) {
                uris.add(uri);
            }
        }

        // Copied into a final local so the Runnable below can read it.
        final int finalImageCnt = imageCnt;
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity may have been closed during the wait, so the dialog is shown only
                // if it is still alive.
                if (!ThreadUtils.isActivityAlive(InsShareActivity.this)) {
                    return;
                }

                // Mixed lists were rejected above, so any image count means all items are images.
                MimeType mimeType = finalImageCnt > 0 ? MimeType.IMAGES : MimeType.VIDEO;
                ShareDialog dlg = new ShareDialog(InsShareActivity.this, mimeType.getMimeTypeName(), uris);
                dlg.setListener(new ShareEvents.Listener() {
                    @Override
                    public void onShared(ShareInfo shareInfo) {
                        InsShareActivity.this.finish();
                    }

                    @Override
                    public void onCancel() {
                        InsShareActivity.this.finish();
                    }
                });
                dlg.show();
            }
        });
    }

    /**
     * Returns a FileProvider content URI under the app's authority constant, or null when the path
     * is empty or no file exists there.
     */
    private static Uri getFileUri(Context context, String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                return FileProvider.getUriForFile(context, BaseConstants.FILE_PROVIDER_AUTHORITY, new File(filePath));
            }
        }
        return null;
    }
}
