/*
 * Lets the user pick an image and crop it into a square avatar, then returns the cropped file's
 * path to the caller. onCreate hosts a MediaSelectFragment under the "libPhoto" tag and registers
 * this activity as its callback. onMediaSelected turns the chosen Uri into a file path and passes
 * it to startCrop, which launches UCrop. When UCrop reports success, onActivityResult hands the
 * output path to returnCroppedPath, which sets RESULT_OK with a "path" extra and finishes.
 */
package com.torlabex.music.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.torlabex.music.util.AvatarUtils;
import com.dalmelia.lib.logger.SLogger;
import com.yalantis.ucrop.UCrop;

import java.io.File;

import picker.MediaSelectFragment;
import files.FileUtils;
import guide.BaseGuideActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;

public class AccountAvatarSelectActivity extends BaseGuideActivity implements MediaSelectFragment.Callback {
    private void startCrop(String path) {
        // Every crop writes to the path AvatarUtils supplies, so every avatar crop targets the
        // same destination file.
        String dstFilePath = AvatarUtils.getAvatarFilePath();
        Uri srcUri = Uri.fromFile(new File(path));
        Uri dstUri = Uri.fromFile(new File(dstFilePath));
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setFreeStyleCropEnabled(false);

        // A fixed 1:1 ratio, with free-style cropping turned off above, keeps the result square.
        UCrop uCrop = UCrop.of(srcUri, dstUri).withAspectRatio(1, 1);
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    private void returnCroppedPath(String path) {
        Intent intent = new Intent();
        intent.putExtra("path", path);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the activity with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Only UCrop's request code is handled. A cancelled crop or any non-OK result does
            // nothing, so the picker stays open.
            if (requestCode == UCrop.REQUEST_CROP) {
                Uri uri = UCrop.getOutput(data);
                if (uri != null) {
                    returnCroppedPath(uri.getPath());
                    SLogger.d("cover file path: " + uri.getPath());
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.accountAvatarSelect);
        setTitleRes(StringIds.chooseAvatar);
        getToolbar().setNavigationIcon(DrawableIds.backIcon);

        MediaSelectFragment fragment = (MediaSelectFragment) getSupportFragmentManager().findFragmentByTag("libPhoto");
        // A new fragment is added only when none is found by tag, so a recreated activity reuses
        // the restored one. The callback is set on every create so it points at the current
        // activity instance.
        if (fragment == null) {
            fragment = new MediaSelectFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("selectMediaType", 1);
            fragment.setArguments(bundle);
            FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
            tx.add(ViewIds.fragmentContainer, fragment, "libPhoto");
            tx.commit();
        }
        fragment.setCallback(this);
    }

    @Override
    public void onMediaSelected(Uri uri) {
        String filePath = FileUtils.getPathFromUri(this, uri);
        startCrop(filePath);
    }
}
