/*
 * Lets the user pick one image through MediaSelectFragment, crops it to a square JPEG with UCrop
 * into the cover directory, and hands the cropped file's path back to the caller as the "path"
 * extra with RESULT_OK. Control runs from onCreate through onMediaSelected and startCrop to the
 * UCrop result in onActivityResult, which returns the result and then starts cleanup. When the
 * launching intent carries a "musicItemInfo", the cover name begins with a hash of its query.
 * After a successful crop, other files in the cover directory whose names contain that hash are
 * deleted on a background task, while the new cover is kept.
 */
package com.galvalia.music.base.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.FileUtils;
import com.dalmelia.lib.uitls.HashUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import picker.MediaSelectFragment;
import guide.BaseGuideActivity;
import storage.CoverStorage;

public class LibPhotoSelectActivity extends BaseGuideActivity implements MediaSelectFragment.Callback {

    /**
     * Passing 0 for both animations makes the screen close without a transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful UCrop result is handled; other request codes and cancelled crops leave
        // the activity open with no result set.
        if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            Uri imgUri = UCrop.getOutput(data);
            if (imgUri != null) {
                // 成功处理imgUri...
                returnResult(imgUri.getPath());

                SLogger.d("cover file path: " + imgUri.getPath());
                // The same "musicItemInfo" extra that named the cover in buildCoverFileName is
                // read again here, so cleanup searches for the same hash prefix the new file was
                // given.
                MusicItemInfo itemInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
                if (itemInfo != null) {
                    // Only the new file's bare name is passed as the one to keep; every other
                    // matching cover is removed in the background after the screen has already
                    // finished.
                    cleanOldCoversAsync(HashUtils.hash(itemInfo.getQuery()), new File(imgUri.getPath()).getName());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_photo_select);
        setTitleRes(StringIds.media_select_title);
        getToolbar().setNavigationIcon(DrawableIds.ic_menu_back_white);

        // After a recreation the fragment manager restores the fragment under the "libPhoto" tag,
        // so a second copy is not added on top of it.
        MediaSelectFragment fragment = (MediaSelectFragment) getSupportFragmentManager().findFragmentByTag("libPhoto");
        if (fragment == null) {
            fragment = new MediaSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("selectMediaType", 1);
            fragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(ViewIds.fragment_container, fragment, "libPhoto");
            fragmentTransaction.commitAllowingStateLoss();
        }
        // The callback is set on both a new and a restored fragment, so the activity created now
        // receives the selection.
        fragment.setCallback(this);
    }

    @Override
    public void onMediaSelected(Uri imgUri) {
        // The picked content Uri is turned into a file path because startCrop builds a file Uri
        // from a path.
        startCrop(files.FileUtils.getPathFromUri(this, imgUri));
    }

    private void startCrop(String imgPath) {
        String fileName = buildCoverFileName();
        File coverDir = CoverStorage.getCoverDir();
        // The crop output goes straight into the cover directory, which is the directory
        // deleteOldCovers later scans.
        Uri destUri = Uri.fromFile(new File(coverDir, fileName));

        // A 1:1 ratio with free-style cropping disabled keeps every cover square.
        UCrop ucrop = UCrop.of(Uri.fromFile(new File(imgPath)), destUri)
                .withAspectRatio(1, 1);

        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setFreeStyleCropEnabled(false);
        ucrop.withOptions(options);//设置是否可以自由裁剪
        ucrop.start(this);
    }

    private String buildCoverFileName() {
        MusicItemInfo itemInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        if (itemInfo != null) {
            // With an item present the name takes the form hash_N.jpg with N from 0 to 999. For
            // example, hash "abc" and a random value of 0.427 give "abc_427.jpg".
            String query = HashUtils.hash(itemInfo.getQuery());
            // Older covers for the same hash are removed on a background task once a crop succeeds.
            return query + "_" + (int)(Math.random() * 1000) + ".jpg";
        }

        // Without an item, the current time in milliseconds names the file, such as
        // "1700000000000.jpg", and no cleanup is done later.
        return System.currentTimeMillis() + ".jpg";
    }

    private void returnResult(String path) {
        Intent data = new Intent();
        data.putExtra("path", path);

        setResult(RESULT_OK, data);
        finish();
    }

    private void cleanOldCoversAsync(String query, String keepName) {
        // File deletion runs off the UI thread through TaskExecutor.
        TaskExecutor.execute(() -> deleteOldCovers(query, keepName));
    }

    /**
     * Deletes every file but keepName in the cover directory whose name contains the query
     * anywhere, not only as a prefix. listFiles() returns null for a missing or unreadable
     * directory, and then nothing is deleted.
     */
    private static void deleteOldCovers(String query, String keepName) {
        File coverDir = CoverStorage.getCoverDir();
        File[] files = coverDir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                // For example, with query "abc" and keepName "abc_427.jpg", the file "abc_12.jpg"
                // is deleted while "abc_427.jpg" and "xyz_5.jpg" remain.
                if (file.getName().contains(query) && !file.getName().equals(keepName)) {
                    FileUtils.deleteFile(file);
                    SLogger.d("deleted old cover image: " + file.getName());
                }
            }
        }
    }

}
