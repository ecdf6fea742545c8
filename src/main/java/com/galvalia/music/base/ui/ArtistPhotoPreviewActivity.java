/*
 * Shows a swipeable full-screen pager of photo entries passed in the intent, and lets the user
 * save the visible photo to the gallery, set it as a track's cover, or move on to the artist photo
 * search screen. onCreate builds the views, reads the "photoList" extra and closes at once when it
 * is missing or empty. Saving asks for storage permission, then resolves the photo to a file on a
 * background task and reports back through a toast on the UI thread. Setting a cover goes through
 * a confirmation dialog, then a database update and a broadcast, and then closes the page. Both
 * paths read the entry at the pager's current position from the shared photoList.
 */
package com.galvalia.music.base.ui;

import app.ui.adapter.PhotoFragmentAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager2.widget.ViewPager2;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.StyleIds;
import resources.ViewIds;

import com.galvalia.music.base.util.DialogHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.DownloadManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.MediaFileUtils;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.StatusBarUtil;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.ui.BaseActivity;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;
import toast.ToastUtils;
import transformer.PhotoPageTransformer;

import java.io.File;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ArtistPhotoPreviewActivity extends BaseActivity {

    /**
     * Created in onCreate and filled with the photo entries before it is attached to the pager.
     */
    protected PhotoFragmentAdapter photoAdapter;

    private ViewPager2 viewPager;
    private Toolbar toolbar;
    /**
     * Each entry is either a string starting with "http" or a JSON form of MusicItemInfo; both
     * saveImage and setCoverPhoto branch on that prefix.
     */
    private List photoList;
    private View footerView;
    private View coverButton;
    private View setCoverButton;
    private View saveButton;

    /**
     * onCreate inflates this layout into the content container of the outer preview layout, so a
     * subclass can swap the inner content by overriding it.
     */
    protected int getLayoutId() {
        return LayoutIds.photoPreviewContent;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        // Only an exit fade is played; passing 0 for the enter animation leaves the page
        // underneath unanimated.
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private int getCurrentPhotoIndex() {
        // Returns -1 only while the pager has not been looked up yet; after that it is the visible
        // page.
        return viewPager == null ? -1 : viewPager.getCurrentItem();
    }

    private MusicItemInfo getMusicItemInfo() {
        // Read fresh from the intent on every call; it is null when the caller passed no
        // "musicItemInfo" extra.
        return (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(LayoutIds.activityPhotoPreview);
        LayoutInflater.from(this).inflate(getLayoutId(), (ViewGroup) findViewById(ViewIds.contentContainer));
        // The view fields are null until this runs, and the toolbar and status bar code below
        // depends on them.
        initViews(getWindow().getDecorView());
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
        }
        toolbar.setNavigationIcon(DrawableIds.navigationBack);
        toolbar.setNavigationOnClickListener(this::onBackClick);

        StatusBarUtil.setTransparent(this);
        adjustStatusBarLayout();

        photoAdapter = new PhotoFragmentAdapter(this);
        photoList = getIntent().getStringArrayListExtra("photoList");
        // A missing or empty list ends the page before any adapter is attached.
        if (photoList == null || photoList.size() == 0) {
            finish();
            return;
        }

        photoAdapter.addUrls(photoList);
        viewPager.setAdapter(photoAdapter);
        // A caller passing index 2 with five photos opens on the third one; the default of -1
        // leaves the pager on the first page.
        int currentPos = getIntent().getIntExtra("index", -1);
        if (currentPos != -1) {
            viewPager.setCurrentItem(currentPos);
        }
        viewPager.setPageTransformer(new PhotoPageTransformer());

        // Without the "supportSetCover" extra the cover button stays visible, because the default
        // is true.
        coverButton.setVisibility(getIntent().getBooleanExtra("supportSetCover", true) ? View.VISIBLE : View.GONE);
    }

    /**
     * The transparent status bar makes the window draw beneath the system bars. The toolbar
     * therefore gets top padding equal to the status bar height instead of a margin, and the
     * footer is lifted by the navigation bar height. A 48-pixel navigation bar gives a 48-pixel
     * bottom margin, since the multiplication by 1.0f leaves the value unchanged. Both views must
     * sit in a RelativeLayout, or the casts throw.
     */
    private void adjustStatusBarLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        params.topMargin = 0;
        toolbar.setLayoutParams(params);
        toolbar.setPaddingRelative(0, StatusBarUtil.getStatusBarHeight(this), 0, 0);

        RelativeLayout.LayoutParams footerParams = (RelativeLayout.LayoutParams) footerView.getLayoutParams();
        footerParams.bottomMargin = (int) (StatusBarUtil.getNavigationBarHeight(this) * 1.0f);
        footerView.setLayoutParams(footerParams);
    }

    /**
     * Views are looked up from the decor view, which contains both the outer layout and the
     * inflated inner content.
     */
    private void initViews(View view) {
        viewPager = view.findViewById(ViewIds.viewPager);
        toolbar = view.findViewById(ViewIds.toolbar);
        footerView = view.findViewById(ViewIds.bottomBar);
        coverButton = view.findViewById(ViewIds.setCoverButton);
        setCoverButton = view.findViewById(ViewIds.setCoverButton);
        saveButton = view.findViewById(ViewIds.saveButton);
        setCoverButton.setOnClickListener(this::onSetCoverClick);
        saveButton.setOnClickListener(this::onSaveClick);
    }

    private void onSetCoverClick(View target) {
        showSetCoverDialog();
    }

    private void onSaveClick(View target) {
        saveImageToGallery();
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Positive-button callback of the cover dialog; the dialog and button index are not used.
     */
    private void onSetCoverConfirmed(DialogInterface dialog, int which) {
        setCoverPhoto();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.artistPhotoPreview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the pager drop its page fragments; any exception here is
        // ignored so destruction can finish.
        try {
            viewPager.setAdapter(null);
        } catch (Exception e) {
        }
    }

    /**
     * Every menu item leads here. All extras of this page, including the music item and the flags,
     * are forwarded to the search screen. This page then closes, so Back from the search screen
     * does not return to it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(this, ArtistPhotoSearchActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
        finish();
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The search entry is shown unless the caller passed "canSearch" as false.
        boolean canSearch = getIntent().getBooleanExtra("canSearch", true);
        MenuItem searchItem = menu.findItem(ViewIds.search);
        searchItem.setVisible(canSearch);
        return super.onPrepareOptionsMenu(menu);
    }

    private void saveImageToGallery() {
        if (CollectionUtils.isEmpty(photoList)) {
            return;
        }

        PermissionUtils.requestPermissions(this, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                // The index is read when permission is granted, so it is the page visible at that
                // moment.
                String photoUrl = (String) photoList.get(getCurrentPhotoIndex());
                TaskExecutor.execute(() -> saveImage(photoUrl), true);
            }

            private void saveImage(String photoUrl) {
                Future future;
                // Remote URLs are downloaded by Glide into a file. Other entries are parsed back
                // into a MusicItemInfo, and a cover request is built for it with its poster
                // cleared.
                if (photoUrl.startsWith("http")) {
                    future = Glide.with(getContext()).asFile().load(photoUrl).submit();
                } else {
                    MusicItemInfo musicItemInfo = new Gson().fromJson(photoUrl, MusicItemInfo.class);
                    musicItemInfo.poster = null;
                    future = ThumbnailLoader.createCoverRequest(ArtistPhotoPreviewActivity.this, musicItemInfo, 0).submit();
                }

                try {
                    // This waits at most 10 seconds. A timeout or load error lands in the catch,
                    // which logs it and shows the failure toast.
                    File srcFile = (File) future.get(10, TimeUnit.SECONDS);
                    // A future that returns a path which no longer exists counts as a failure,
                    // just like an exception.
                    if (!srcFile.exists()) {
                        ThreadUtils.runOnUiThread(this::showSaveFailure);
                        return;
                    }
                    // The copy is named by the current time in milliseconds, so repeated saves of
                    // the same photo do not overwrite each other.
                    File destFile = new File(DownloadManager.getDownloadDir(getContext(), photoUrl, 1), System.currentTimeMillis() + ".jpg");
                    String destPath = MediaFileUtils.saveToGallery(srcFile.getAbsolutePath(), destFile.getAbsolutePath());
                    // The gallery call runs on the background task, and only the toast is posted
                    // to the UI thread.
                    ThreadUtils.runOnUiThread(() -> showSaveResult(destPath));
                } catch (Exception e) {
                    SLogger.eu("Cant save image to gallery", e, "url", photoUrl);
                    ThreadUtils.runOnUiThread(this::showSaveFailure);
                }
            }

            private void showSaveResult(String destPath) {
                // An empty path returned by saveToGallery, or a path whose file is absent, is
                // reported as a failure.
                if (!TextUtils.isEmpty(destPath) && new File(destPath).exists()) {
                    ToastUtils.success(Framework.getContext(), StringIds.savedToGallery).show();
                } else {
                    showSaveFailure();
                }
            }

            private void showSaveFailure() {
                ToastUtils.error(Framework.getContext(), StringIds.operationFailed).show();
            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void showSetCoverDialog() {
        // Without a music item the dialog message is filled with an empty track name.
        MusicItemInfo musicItem = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        String trackName = musicItem != null ? musicItem.getTrack() : "";
        AlertDialog.Builder builder = new AlertDialog.Builder(this, StyleIds.alertDialogTheme);
        builder.setTitle(StringIds.setCoverTitle);
        builder.setMessage(getString(StringIds.setCoverMessage, trackName));
        builder.setPositiveButton(android.R.string.ok, this::onSetCoverConfirmed);
        builder.setNegativeButton(android.R.string.cancel, null);
        DialogHelper.showFullWidthDialog(this, builder);
    }

    private void setCoverPhoto() {
        MusicItemInfo info = getMusicItemInfo();
        if (info == null) {
            ToastUtils.error(Framework.getContext(), StringIds.operationFailed).show();
            return;
        }

        String photoUrl = (String) photoList.get(getCurrentPhotoIndex());
        ContentValues values = new ContentValues();
        values.put("poster", photoUrl);
        if (!photoUrl.startsWith("http")) {
            // only remote urls are stored as the poster
            values.put("poster", "");
        }
        // The update targets the row by the item's id.
        MusicDbHelper.updateMusicItemById(this, info.id, values);
        info.poster = values.getAsString("poster");
        MusicUtils.broadcastCoverChanged(this, info, info.getPosterUrl());
        ToastUtils.success(Framework.getContext(), StringIds.coverChanged).show();
        finish();
    }
}
