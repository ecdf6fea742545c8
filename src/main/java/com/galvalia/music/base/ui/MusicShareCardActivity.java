/*
 * Previews a share card built from Intent extras: two colors, a Metadata, a ShareItem, share text
 * and an optional title. It finishes when the metadata is missing. A style change recolors the
 * text and icon and animates the card background. Sharing draws the container into a bitmap,
 * centers the card's own bitmap on top, and saves it on a background executor while a loading
 * dialog shows. Back on the UI thread, it hands a FileProvider URI, plus text for most targets, to
 * the ShareItem and finishes.
 */
package com.galvalia.music.base.ui;

import dialog.LoadingDialog;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.ui.view.MusicShareCardView;
import com.galvalia.music.base.util.MusicShareUtil;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.share.ShareItem;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;

import app.base.ToolbarBaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import toast.ToastUtils;

public class MusicShareCardActivity extends ToolbarBaseActivity {

    private MusicShareCardView shareCardView;
    private View cardContainer;
    private TextView titleText, subtitleText;
    private View shareButton, closeButton, shareActionView;
    private ImageView styleToggleIcon;
    private String shareText;
    private Metadata metadata;
    private ShareItem shareItem;
    private int mainColor, secondColor;

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    public boolean isAnimationEnabled() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return true;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.shareCardLayout);
        bindViews();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        // A missing color extra becomes 0, which is fully transparent.
        mainColor = getIntent().getIntExtra("mainColor", 0);
        secondColor = getIntent().getIntExtra("secondColor", 0);
        cardContainer.setBackground(new ColorDrawable(mainColor));
        metadata = (Metadata) getIntent().getSerializableExtra("metadata");
        shareItem = getIntent().getParcelableExtra("shareItem");
        shareText = getIntent().getStringExtra("shareText");
        // The background has already been set when a missing metadata extra closes the screen. The
        // return keeps the card view from being filled.
        if (metadata == null) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleText.setText(title);
        }
        shareCardView.attachShareInfo(metadata, mainColor, secondColor, shareText);
        shareCardView.setOnStyleChangedListener(this::onStyleChanged);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void bindViews() {
        shareCardView = findViewById(ViewIds.shareCardView);
        cardContainer = findViewById(ViewIds.backgroundView);
        titleText = findViewById(ViewIds.titleText);
        subtitleText = findViewById(ViewIds.subtitleText);
        shareActionView = findViewById(ViewIds.shareButton);
        // styleToggleIcon and closeButton resolve the same view id, as do shareActionView and
        // shareButton, so the style icon is shown on the close button.
        styleToggleIcon = findViewById(ViewIds.closeButton);

        shareButton = findViewById(ViewIds.shareButton);
        closeButton = findViewById(ViewIds.closeButton);
        shareButton.setOnClickListener(this::onShareClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void onShareClick(View view) {
        captureAndShare();
    }

    private void onCloseClick(View view) {
        onClose();
    }

    private void onBackgroundColorAnimated(ValueAnimator animation) {
        // ArgbEvaluator yields a boxed int color for each frame, and a fresh ColorDrawable
        // repaints the card container with it.
        final Integer color = (Integer) animation.getAnimatedValue();
        cardContainer.setBackground(new ColorDrawable(color));
    }

    private void onStyleChanged(MusicShareCardView.ShareCardStyle oldStyle, MusicShareCardView.ShareCardStyle newStyle) {
        titleText.setTextColor(newStyle.textColor);
        subtitleText.setTextColor(newStyle.textColor);
        styleToggleIcon.setImageResource(newStyle.useDarkIcon ? DrawableIds.styleIconDark : DrawableIds.styleIconLight);

        // Fades from the old style's background color to the new one over 200 ms with
        // deceleration. The visible change comes through onBackgroundColorAnimated.
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(getToolbar(), "setBackground",
                oldStyle.backgroundColor, newStyle.backgroundColor);
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(new DecelerateInterpolator());
        objectAnimator.setRepeatCount(0);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.addUpdateListener(this::onBackgroundColorAnimated);
        objectAnimator.start();
    }

    private void shareImageFile(String shareFilePath) {
        Uri shareUri = FileProvider.getUriForFile(this, BaseConstants.FILE_PROVIDER_AUTHORITY,
                new File(shareFilePath));
        Bundle bundle = new Bundle();
        // Targets matching IMAGE_ONLY_APP receive only the image stream; every other target also
        // gets the share text.
        if (!BaseConstants.Packages.IMAGE_ONLY_APP.equals(shareItem.packageName)) {
            bundle.putString(Intent.EXTRA_TEXT, shareText);
        }
        bundle.putParcelable(Intent.EXTRA_STREAM, shareUri);
        // The ShareItem performs the share with the bundle, and the screen closes right after.
        shareItem.doAction(this, bundle);
        finish();
    }

    private void onShareImageReady(LoadingDialog loadingDialog, String shareFilePath) {
        // The dialog is dismissed on both outcomes. An empty path means saving failed, so a toast
        // is shown instead of sharing.
        loadingDialog.dismiss();
        if (TextUtils.isEmpty(shareFilePath)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.shareFailedMessage).show();
        } else {
            shareImageFile(shareFilePath);
        }
    }

    private void saveBitmapAndShare(Bitmap bitmap, LoadingDialog loadingDialog) {
        // Runs on the TaskExecutor thread, so the file write stays off the UI thread. The result
        // is posted back because the dialog and the share must run on the UI thread.
        String shareFilePath = MusicShareUtil.saveBitmap(bitmap);
        ThreadUtils.runOnUiThread(() -> onShareImageReady(loadingDialog, shareFilePath));
    }

    private void captureAndShare() {
        // The capture has the container's current size, so the container must already be laid out
        // with a non-zero width and height.
        Bitmap bitmap = Bitmap.createBitmap(cardContainer.getWidth(), cardContainer.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        cardContainer.draw(canvas);

        Bitmap shareBitmap = shareCardView.getShareBitmap();
        // Centers the card: a 1080x1920 container with a 900x1200 card gives left 90 and top 360.
        // Integer division rounds down, so an odd size difference leaves the extra pixel on the
        // right or bottom.
        int shareBitmapLeft = (bitmap.getWidth() - shareBitmap.getWidth()) / 2;
        int shareBitmapTop = (bitmap.getHeight() - shareBitmap.getHeight()) / 2;
        canvas.drawBitmap(shareBitmap, shareBitmapLeft, shareBitmapTop, null);

        LoadingDialog loadingDialog = new LoadingDialog(this);
        // The dialog is shown before the background save starts and is dismissed in
        // onShareImageReady.
        loadingDialog.show();

        TaskExecutor.execute(() -> saveBitmapAndShare(bitmap, loadingDialog));
    }

    private void onClose() {
        finish();
    }
}
