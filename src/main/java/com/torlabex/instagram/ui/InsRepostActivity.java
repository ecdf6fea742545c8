/*
 * Takes a SourceInfo from the "sources" extra, saves or downloads each of its media items, then
 * offers to repost what was saved. Items the WillDownloadItem marks for direct saving go through
 * GalleryImageSaver on TaskExecutor, and the rest are queued with DownloadManager. A
 * CountDownLatch sized to both lists is counted down by each result, success or failure. A
 * background task waits on it for at most 60 seconds, then queries DownloadRecordDao for records
 * with the same source URL: none finishes, one shows the single-post flow, several show
 * MultiPostDialog. Sharing goes through a FileProvider URI and ShareDialog, and a confirmed share
 * or repost sets RESULT_OK.
 */
package com.torlabex.instagram.ui;

import android.app.Activity;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.torlabex.download.engine.db.DownloadRecordDao;
import com.torlabex.download.engine.model.DownloadItem;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.model.WillDownloadItem;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.lib.share.ShareInfo;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.share.ShareHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.EventTracker;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.application.TransparentActivity;

import app.base.ToolbarBaseActivity;
import com.torlabex.download.engine.download.DownloadInfo;
import downloader.DownloadCallback;
import dialog.MultiPostDialog;
import dialog.SinglePostDialog;
import app.repost.GalleryImageSaver;
import app.repost.SaveCallback;
import share.ShareDialog;
import share.ShareEvents;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class InsRepostActivity extends ToolbarBaseActivity implements TransparentActivity {
    private View closeButton;

    /**
     * Looked up by the loading view id; hidden once a post dialog replaces it.
     */
    private ViewGroup contentContainer;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activityInsRepost);

        initViews();

        SourceInfo sourceInfo = (SourceInfo) getIntent().getSerializableExtra("sources");
        // A missing extra, or a source with no media, closes the screen before any download
        // starts.
        if (sourceInfo == null || sourceInfo.isNoMedia()) {
            SLogger.e("There is no source params");
            finish();
            return;
        }

        WillDownloadItem willDownloadSource = new WillDownloadItem(sourceInfo);
        // The media list is copied onto the item after construction; getDirectSaveItemList and
        // getMustDownloadInfoList are read from this item below.
        willDownloadSource.mediaItemList = sourceInfo.mediaItemList;
        startDownloads(willDownloadSource);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void initViews() {
        contentContainer = findViewById(res.Ids.loadingView);

        closeButton = findViewById(res.Ids.cancelView);
        closeButton.setOnClickListener(this::onCloseButtonClicked);
    }

    private void startDownloads(WillDownloadItem willDownloadItem) {
        List<DownloadItem> directSaveItemList = willDownloadItem.getDirectSaveItemList();
        List<DownloadItem> mustDownloadItemList = willDownloadItem.getMustDownloadInfoList();

        // Example: two direct-save items and one download give a latch of 3; with nothing to save
        // or download, the screen finishes instead.
        int totalCount = directSaveItemList.size() + mustDownloadItemList.size();
        if (totalCount == 0) {
            finish();
            return;
        }

        CountDownLatch latch = new CountDownLatch(totalCount);
        // The wait blocks for up to 60 seconds, so it runs on TaskExecutor rather than the UI
        // thread.
        TaskExecutor.execute(() -> {
            awaitDownloadsThenHandle(directSaveItemList, latch, mustDownloadItemList, willDownloadItem);
        });
    }

    private void awaitDownloadsThenHandle(List<DownloadItem> directSaveItemList,
                                          CountDownLatch latch,
                                          List<DownloadItem> mustDownloadItemList,
                                          WillDownloadItem willDownloadItem) {
        // Both groups are started before the wait, each holding the shared latch.
        startDirectDownloads(directSaveItemList, latch);
        startMustDownloads(mustDownloadItemList, latch);
        try {
            // The await result is not checked, so a timeout or an interrupt still goes on to
            // handleSourceItems with whatever records exist by then.
            latch.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Ignore
        }
        handleSourceItems(willDownloadItem);
    }

    private void startMustDownloads(List<DownloadItem> mustDownloadItemList, CountDownLatch latch) {
        if (mustDownloadItemList != null && mustDownloadItemList.size() > 0) {
            for (DownloadItem item : mustDownloadItemList) {
                // onError and onCompleted each count the latch down; onProgress does nothing.
                DownloadManager.getInstance().enqueueTask(Framework.getContext(), item, new DownloadCallback() {
                    @Override
                    public void onProgress(String url, DownloadInfo info) {
                    }

                    @Override
                    public void onError(String url, Throwable t) {
                        latch.countDown();
                    }

                    @Override
                    public void onCompleted(String url, File localFile) {
                        latch.countDown();
                    }
                });
            }
        }
    }

    private void startDirectDownloads(List<DownloadItem> directSaveItemList, CountDownLatch latch) {
        if (directSaveItemList != null && directSaveItemList.size() > 0) {
            for (DownloadItem item : directSaveItemList) {
                // Each item is saved in its own task, and onResult counts down whether the save
                // succeeded or not.
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        new GalleryImageSaver(Framework.getContext(), item).saveWithCallback(new SaveCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                latch.countDown();
                            }
                        });
                    }
                });
            }
        }
    }

    private void onCloseButtonClicked(View v) {
        closeActivity();
    }

    private void closeActivity() {
        finish();
    }

    private void handleSourceItems(WillDownloadItem willDownloadSource) {
        // sqlEscapeString quotes the URL and doubles any single quote inside, so it's becomes
        // 'it''s'; String.valueOf turns a null URL into the text null.
        String where = "source_url=" + DatabaseUtils.sqlEscapeString(String.valueOf(willDownloadSource.sourceWebsiteUrl));
        List<DownloadItem> queryItems = DownloadRecordDao.query(this, where, null);
        // With no matching record, the screen finishes.
        if (queryItems == null || queryItems.size() == 0) {
            finish();
            return;
        }

        // If the activity closed during the wait, no dialog is posted.
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        // Dialogs are built on the UI thread: one record takes the single-post path, two or more
        // take the multi-post dialog.
        if (queryItems.size() == 1) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showSinglePostOnUi(InsRepostActivity.this, queryItems.get(0));
                }
            });
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showMultiPostDialogOnUi(InsRepostActivity.this, queryItems);
                }
            });
        }
    }

    /**
     * Static bridges for the posted runnables; the raw List is passed on to the typed method.
     */
    static void showMultiPostDialogOnUi(InsRepostActivity activity, List queryItems) {
        activity.showMultiPostDialog(queryItems);
    }

    static void showSinglePostOnUi(InsRepostActivity activity, DownloadItem downloadItem) {
        activity.showSinglePostDialog(downloadItem);
    }

    /**
     * The dialog gets only the first record, and the list's size is used just for the log line.
     * Confirm dismisses it, sets RESULT_OK and finishes.
     */
    private void showMultiPostDialog(List<DownloadItem> mediaItemList) {
        SLogger.d("Multi media post, size: " + mediaItemList.size());
        contentContainer.setVisibility(View.GONE);
        MultiPostDialog dialog = new MultiPostDialog(this, mediaItemList.get(0));
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        dialog.show();
    }

    private void showSinglePostDialog(DownloadItem downloadItem) {
        SLogger.d("Single media post");
        contentContainer.setVisibility(View.GONE);
        EventTracker.getInstance(this).logEvent("post", downloadItem.title);

        // showGuide on "key_repost_dont_show_again" defaults to false here. While it returns false
        // the confirmation dialog appears; once it returns true, the share dialog opens directly.
        if (!SharePreferenceManager.showGuide("key_repost_dont_show_again", false)) {
            SinglePostDialog dialog = new SinglePostDialog(this, downloadItem);
            dialog.setRepostListener(v -> onRepostConfirmed(downloadItem, v));
            dialog.show();
        } else {
            shareDownloadedMedia(downloadItem);
        }
    }

    private void onRepostConfirmed(DownloadItem downloadItem, View v) {
        shareDownloadedMedia(downloadItem);
    }

    /**
     * Returns without closing the screen when the item has no downloaded file path. Otherwise it
     * shares that one file through a FileProvider content URI under
     * BaseConstants.FILE_PROVIDER_AUTHORITY, typed as video or image from the item.
     */
    private void shareDownloadedMedia(DownloadItem downloadItem) {
        if (TextUtils.isEmpty(downloadItem.getDownloadedFilePath())) {
            return;
        }

        File shareFile = new File(downloadItem.getDownloadedFilePath());
        Uri shareUri = FileProvider.getUriForFile(this, BaseConstants.FILE_PROVIDER_AUTHORITY, shareFile);
        ArrayList<Uri> shareUris = new ArrayList<>();
        shareUris.add(shareUri);
        ShareHelper.ShareMediaType mediaType = downloadItem.isVideo() ? ShareHelper.ShareMediaType.VIDEO : ShareHelper.ShareMediaType.IMAGE;
        ShareDialog dialog = new ShareDialog(this, mediaType.getMediaType(), shareUris, BaseConstants.ShareConfig.SHARE_TEXT);
        // Cancel finishes with no result set; a completed share dismisses the dialog, sets
        // RESULT_OK and finishes.
        dialog.setListener(new ShareEvents.Listener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onShared(ShareInfo shareInfo) {
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
        dialog.show();
    }
}
