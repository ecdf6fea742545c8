/*
 * Lets the user pick lines from the lyrics of the song passed in the intent and share them as an
 * image, switching between a line-selection mode and a share-preview mode by toggling view
 * visibility. The share button fills the preview with the song metadata, the selected lines, the
 * two intent colors and the share text, then shows it. The back key and the close button first
 * return from the preview to line selection, and only finish the activity from selection mode.
 * Picking a share target paints the root view, centers the preview bitmap on it, saves the result
 * on a background task and hands the file to the target app on the UI thread. Style changes in the
 * preview recolor the title, the share row and the close icon, and animate the root background.
 */
package com.galvalia.music.base.ui;

import dialog.LoadingDialog;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.base.ToolbarBaseActivity;
import res.Colors;
import res.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;
import toast.ToastUtils;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.galvalia.music.base.share.MusicShareProvider;
import com.galvalia.music.base.share.ShareHelper;
import com.galvalia.music.base.ui.view.LyricLineSelectView;
import com.galvalia.music.base.ui.view.LyricShareItemSelectView;
import com.galvalia.music.base.ui.view.MusicShareLyricView;
import com.galvalia.music.base.util.MusicShareUtil;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.share.ShareItem;
import com.dalmelia.lib.uitls.DrawableUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.util.List;

public class MusicShareLyricActivity extends ToolbarBaseActivity {

    private View rootView;
    private View leftPanel;
    private View rightPanel;
    private TextView titleView;
    private TextView selectionCountView;
    private View actionBarView;
    private ImageView styleIcon;
    private LyricLineSelectView lineSelectView;
    private MusicShareLyricView shareLyricView;
    private LyricShareItemSelectView shareItemSelectView;
    private View shareButton;
    private View closeButton;

    /**
     * Required: onCreate finishes the activity when the intent lacks it, because sharing and share
     * recording dereference it later.
     */
    private MusicItemInfo musicItemInfo;
    /**
     * Both colors default to transparent when the extras are missing; mainColor also paints the
     * root background and the side panel gradients.
     */
    private int mainColor;
    private int secondColor;
    /**
     * May be null when the extra is absent; it is sent as EXTRA_TEXT to every target except the
     * image-only app.
     */
    private String shareText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activity_music_share_lyric);
        initViews();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        // The activity finishes before reading the colors, so no listener is attached and no
        // lyrics are loaded for a missing item.
        musicItemInfo = (MusicItemInfo) getIntent().getSerializableExtra("musicItemInfo");
        if (musicItemInfo == null) {
            finish();
            return;
        }

        mainColor = getIntent().getIntExtra("mainColor", Color.TRANSPARENT);
        secondColor = getIntent().getIntExtra("secondColor", Color.TRANSPARENT);
        rootView.setBackground(new ColorDrawable(mainColor));
        shareText = getIntent().getStringExtra("shareText");

        // When no lyric is found, the selection view stays empty and the panels keep their layout
        // backgrounds.
        loadLyrics(musicItemInfo);

        shareLyricView.setOnStyleChangedListener(this::onStyleChanged);
        shareItemSelectView.setOnShareListener(this::onShareItemSelected);
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected boolean shouldShowAd() {
        return false;
    }

    @Override
    public boolean shouldShowMiniPlayer() {
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the exit transition on every finish, including the
        // one after sharing.
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the first key-up of Back is handled here, and it is consumed only while the preview
        // is shown; in selection mode the default handling runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0) {
            if (isShareViewShown()) {
                backToLineSelection();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initViews() {
        rootView = findViewById(Ids.root_view);
        leftPanel = findViewById(Ids.left_panel);
        rightPanel = findViewById(Ids.right_panel);
        titleView = findViewById(Ids.title_tv);
        selectionCountView = findViewById(Ids.select_count_tv);
        actionBarView = findViewById(Ids.share_btn);
        styleIcon = findViewById(Ids.close_iv);
        lineSelectView = findViewById(Ids.lyric_line_select_view);
        shareLyricView = findViewById(Ids.music_share_lyric_view);
        shareItemSelectView = findViewById(Ids.share_item_select_view);
        shareButton = findViewById(Ids.share_btn);
        closeButton = findViewById(Ids.close_iv);

        shareButton.setOnClickListener(this::onShareClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    private void shareToApp(ShareItem item, String filePath) {
        // The file must lie inside a path the provider declares for this authority, or
        // getUriForFile throws IllegalArgumentException.
        Uri shareUri = FileProvider.getUriForFile(MusicShareLyricActivity.this, BaseConstants.FILE_PROVIDER_AUTHORITY, new File(filePath));
        Bundle args = new Bundle();
        if (!BaseConstants.Packages.IMAGE_ONLY_APP.equals(item.packageName)) {
            args.putString(Intent.EXTRA_TEXT, shareText);
        }
        args.putParcelable(Intent.EXTRA_STREAM, shareUri);
        // The share item launches the target with these extras, and the activity then finishes, so
        // the share flow ends here.
        item.doAction(MusicShareLyricActivity.this, args);
        finish();
    }

    private boolean isShareViewShown() {
        // isShown is true only while the view and all its ancestors are visible and it is attached
        // to a window.
        return shareLyricView.isShown();
    }

    private void onShareClick(View v) {
        shareSelectedLines();
    }

    private void onCloseClick(View v) {
        onClose();
    }

    private void updateBackgroundColor(ValueAnimator valueAnimator) {
        // The value is an int because the animator is built with ofInt and an ArgbEvaluator, so
        // each frame is an interpolated ARGB color.
        int color = (int) valueAnimator.getAnimatedValue();
        rootView.setBackground(new ColorDrawable(color));
    }

    private void onStyleChanged(MusicShareLyricView.StyleInfo oldStyle, MusicShareLyricView.StyleInfo newStyle) {
        titleView.setTextColor(newStyle.textColor);
        shareItemSelectView.changeTextColor(newStyle.textColor);
        styleIcon.setImageResource(newStyle.useDarkIcon ? Drawables.ic_close_dark : Drawables.ic_close_light);
        // Animates from the old style's stroke color to the new one over 200 ms with a
        // decelerating curve; the update listener applies every frame to the root background.
        ObjectAnimator colorAnimation = ObjectAnimator.ofInt(getToolbar(), "setBackground", oldStyle.strokeColor, newStyle.strokeColor);
        colorAnimation.setDuration(200L);
        colorAnimation.setInterpolator(new DecelerateInterpolator());
        colorAnimation.setRepeatCount(0);
        colorAnimation.setEvaluator(new ArgbEvaluator());
        colorAnimation.addUpdateListener(this::updateBackgroundColor);
        colorAnimation.start();
    }

    private void onShareItemSelected(ShareItem shareItem, boolean useTransparent) {
        // A screenshot is made and shared only for a non-transparent choice; the share recording
        // below runs in both cases.
        if (!useTransparent) {
            shareWithScreenshot(shareItem);
        }

        // The share is recorded only when the item has a non-empty video id and its lyric can
        // still be found.
        if (!TextUtils.isEmpty(musicItemInfo.ytVideoId) && LyricHelper.getLyricByInfo(musicItemInfo) != null) {
            ShareHelper.recordShare(new MusicShareProvider(musicItemInfo, getColor(Colors.share_bg)));
        }
    }

    private void saveBitmapAndShare(Bitmap bitmap, LoadingDialog dialog, ShareItem shareItem) {
        // Runs on the TaskExecutor thread started in shareWithScreenshot, so only the result
        // handling is posted back to the UI thread.
        String imagePath = MusicShareUtil.saveBitmap(bitmap);
        ThreadUtils.runOnUiThread(() -> shareImageFile(dialog, imagePath, shareItem));
    }

    private void shareImageFile(LoadingDialog dialog, String imagePath, ShareItem shareItem) {
        // The loading dialog is dismissed before the check, so it closes on both success and
        // failure.
        dialog.dismiss();
        if (TextUtils.isEmpty(imagePath)) {
            ToastUtils.error(Framework.getContext(), Strings.operation_failed).show();
            return;
        }

        shareToApp(shareItem, imagePath);
    }

    private void backToLineSelection() {
        // Reverses showSharePreview view by view and resets the preview style, so a later preview
        // starts from the default style.
        shareLyricView.setVisibility(View.GONE);
        lineSelectView.setVisibility(View.VISIBLE);
        shareItemSelectView.setVisibility(View.GONE);
        actionBarView.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);
        rightPanel.setVisibility(View.VISIBLE);
        selectionCountView.setVisibility(View.VISIBLE);
        actionBarView.setVisibility(View.VISIBLE);
        titleView.setText(Strings.select_lyrics);
        shareLyricView.resetStyle();
    }

    private void showSharePreview() {
        shareLyricView.setVisibility(View.VISIBLE);
        lineSelectView.setVisibility(View.GONE);
        shareItemSelectView.setVisibility(View.VISIBLE);
        actionBarView.setVisibility(View.GONE);
        leftPanel.setVisibility(View.GONE);
        rightPanel.setVisibility(View.GONE);
        selectionCountView.setVisibility(View.GONE);
        actionBarView.setVisibility(View.GONE);
        titleView.setText(Strings.share_lyrics);
    }

    private void loadLyrics(MusicItemInfo info) {
        // If no lyric exists, the selection listener is never set, so the count text is never
        // updated.
        Lyric lyric = LyricHelper.getLyricByInfo(info);
        if (lyric == null) {
            return;
        }

        lineSelectView.setLyrics(lyric.lrcLineList);
        lineSelectView.setOnLyricLineSelectListener(this::onLineSelectionChanged);
        updatePanelBackgrounds();
    }

    private void updatePanelBackgrounds() {
        leftPanel.setBackground(DrawableUtils.createGradient(mainColor, 1, 48));
        rightPanel.setBackground(DrawableUtils.createGradient(mainColor, 1, 80));
    }

    private void onClose() {
        if (isShareViewShown()) {
            backToLineSelection();
            return;
        }

        finish();
    }

    private void onLineSelectionChanged(List<Lyric.Line> selectedLines) {
        String countText;
        // Example: 0 lines shows the tip, 1 line shows the single-line text, 3 lines shows the
        // count text filled with 3, and 6 or more shows the maximum text.
        if (selectedLines.size() == 0) {
            countText = getString(Strings.select_lyric_lines_tip);
        } else if (selectedLines.size() == 1) {
            countText = getString(Strings.one_line_selected);
        } else if (selectedLines.size() < 6) {
            countText = getString(Strings.lines_selected_count, selectedLines.size());
        } else {
            countText = getString(Strings.max_lines_selected);
        }
        selectionCountView.setText(countText);
    }

    private void shareSelectedLines() {
        // A null or empty selection shows a warning toast and keeps the user in selection mode.
        List<Lyric.Line> selectedLines = lineSelectView.getSelectLines();
        if (CollectionUtils.isEmpty(selectedLines)) {
            ToastUtils.warning(Framework.getContext(), Strings.select_lyric_lines_tip).show();
            return;
        }

        // The preview is filled before it is made visible, so it never appears with stale lines or
        // colors.
        shareLyricView.attachShareInfo(new Metadata(musicItemInfo), selectedLines, mainColor, secondColor, shareText);
        showSharePreview();
    }

    private void shareWithScreenshot(ShareItem shareItem) {
        // The bitmap takes the root view's current size; Bitmap.createBitmap throws if the width
        // or height is zero, so the view must already be laid out.
        Bitmap fullBitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(fullBitmap);
        rootView.draw(canvas);

        Bitmap shareBitmap = shareLyricView.getShareBitmap();
        // Centers the preview bitmap: for a 1080x1920 root and a 900x1200 preview, the offsets are
        // (1080-900)/2 = 90 and (1920-1200)/2 = 360.
        canvas.drawBitmap(shareBitmap, (fullBitmap.getWidth() - shareBitmap.getWidth()) / 2, (fullBitmap.getHeight() - shareBitmap.getHeight()) / 2, null);

        // The dialog is shown on the UI thread before the background save starts, and
        // shareImageFile dismisses it.
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        TaskExecutor.execute(() -> saveBitmapAndShare(fullBitmap, dialog, shareItem));
    }
}
