/*
 * Settings screen for subtitle appearance, with a live preview over the current item's cover.
 * Every control writes straight into SubtitleSettings: the size steps, the background transparency
 * slider, the foreground and background color palettes, and the toggle. Sample text is posted to
 * the SUB1 subtitle track so the preview shows the style, and finish clears it. refreshControls
 * rebinds all controls from the stored settings and runs both at start and after a reset.
 */
package com.galvalia.music.base.ui;

import app.resources.ArrayIds;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import guide.BaseGuideActivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galvalia.music.base.ui.view.SubtitleColorPaletteView;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.ui.view.SubtitleView;
import com.torlabex.download.engine.util.SubtitleManager;
import com.torlabex.download.engine.util.SubtitleSettings;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;

import java.util.ArrayList;
import java.util.List;

public class SubtitleStyleActivity extends BaseGuideActivity {
    private ImageView previewImage;
    private SeekBar progressSeekBar;
    private SubtitleColorPaletteView foregroundPalette;
    private SubtitleColorPaletteView backgroundPalette;
    private View decreaseButton;
    private View increaseButton;
    private View resetButton;
    private SettingItemView toggleItem;
    private SubtitleView subtitlePreview;

    /**
     * The custom layout is used only in portrait. onCreate clears the toolbar title and elevation
     * under the same portrait condition.
     */
    @Override
    protected boolean usesCustomLayout() {
        return !ThreadUtils.isLandscape(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutSubtitleStyle);
        initViews();

        if (!ThreadUtils.isLandscape(this)) {
            setTitleText("");
            getToolbar().setElevation(0.0f);
        }
        showPreview(MediaPlayer.getInstance().getCurrentItem());
    }

    @Override
    public void finish() {
        super.finish();

        // hide preview text when exit
        SubtitleManager.getInstance().postSubtitleText(MediaPlayer.SubtitleIndex.SUB1, "");
    }

    private void initViews() {
        previewImage = findViewById(ViewIds.previewImage);
        subtitlePreview = findViewById(ViewIds.subtitlePreview);
        progressSeekBar = findViewById(ViewIds.progressSeekBar);
        foregroundPalette = findViewById(ViewIds.foregroundPalette);
        backgroundPalette = findViewById(ViewIds.backgroundPalette);
        toggleItem = findViewById(ViewIds.toggleItem);
        increaseButton = findViewById(ViewIds.increaseButton);
        decreaseButton = findViewById(ViewIds.decreaseButton);
        resetButton = findViewById(ViewIds.resetButton);
        increaseButton.setOnClickListener(this::onIncreaseClick);
        decreaseButton.setOnClickListener(this::onDecreaseClick);
        resetButton.setOnClickListener(this::onResetClick);
    }

    /**
     * Boxes a resource int array into a list for the palette views.
     */
    private List<Integer> toIntegerList(int[] values) {
        List integers = new ArrayList<>();
        for (int i : values) {
            integers.add(i);
        }
        return integers;
    }

    /**
     * The preview width is 96% of the screen, and the height keeps 16:9. For example, a width of
     * 1080 gives 1036 (1036.8 truncated) and a height of 1036 * 9 / 16 = 582. In landscape the
     * height is fixed at 80dp while the width stays 96%.
     */
    private void showPreview(MusicItemInfo model) {
        subtitlePreview.setPreviewMode(true);
        refreshControls();

        int width = (int) (ThreadUtils.getScreenWidth(this) * 0.96f);
        int height = width * 9 / 16;
        ViewGroup.LayoutParams lp = previewImage.getLayoutParams();
        // shrink the preview in landscape only
        if (ThreadUtils.isLandscape(this)) {
            height = DensityUtils.dp2px(this, 80.0f);
        }
        lp.width = width;
        lp.height = height;
        previewImage.setLayoutParams(lp);
        ThumbnailLoader.loadCover(this, model, previewImage, DrawableIds.defaultCover);

        toggleItem.setOnCheckedChangeListener(SubtitleStyleActivity::onToggleChanged);
    }

    private void onIncreaseClick(View view) {
        increaseSize();
    }

    private void onDecreaseClick(View view) {
        decreaseSize();
    }

    private void onResetClick(View view) {
        resetStyle();
    }

    /**
     * Only broadcasts that the style changed. The checked value is not stored here.
     */
    private static void onToggleChanged(CompoundButton compoundButton, boolean checked) {
        SubtitleSettings.notifySubtitleStyleChanged();
    }

    /**
     * The same sample string three times, joined with ", ", so the preview shows a longer line.
     */
    private void updatePreviewText() {
        List<String> texts = new ArrayList<>();
        texts.add(getString(StringIds.subtitlePreviewText));
        texts.add(getString(StringIds.subtitlePreviewText));
        texts.add(getString(StringIds.subtitlePreviewText));
        SubtitleManager.getInstance().postSubtitleText(MediaPlayer.SubtitleIndex.SUB1, String.join(", ", texts));
    }

    private static void setForegroundColor(int color) {
        SubtitleSettings.setSubtitleTextColor(color);
    }

    private static void setBackgroundColor(int color) {
        SubtitleSettings.setSubtitleBgColor(color);
    }

    /**
     * The lower bound is the first entry of the size array. Below the bound the size moves by 1
     * per tap, not to the next array entry. For example, if the first entry were n, a size of n
     * stays and a size of n + 2 becomes n + 1.
     */
    private void decreaseSize() {
        int[] textArray = getResources().getIntArray(ArrayIds.textSizeValues);
        int currentSize = SubtitleSettings.getSubtitleTextSize();
        if (currentSize == textArray[0]) {
            return;
        }

        currentSize -= 1;
        SubtitleSettings.setSubtitleTextSize(currentSize);
    }

    /**
     * Mirror of decreaseSize: it stops at the last array entry and otherwise adds 1.
     */
    private void increaseSize() {
        int[] textArray = getResources().getIntArray(ArrayIds.textSizeValues);
        int currentSize = SubtitleSettings.getSubtitleTextSize();
        if (currentSize == textArray[textArray.length - 1]) {
            return;
        }

        currentSize += 1;
        SubtitleSettings.setSubtitleTextSize(currentSize);
    }

    /**
     * Controls are rebound after the reset so they show the restored values.
     */
    private void resetStyle() {
        SubtitleSettings.resetSubtitleStyle();
        refreshControls();
    }

    /**
     * The preview text is posted after a 50 ms delay. The slider works on a 0 to 100 scale and
     * writes every progress change to the background transparency. Each palette gets its option
     * list and the current color as the selection, and a pick is written straight to settings.
     */
    private void refreshControls() {
        ThreadUtils.postDelayed(this::updatePreviewText, 50);

        progressSeekBar.setMax(100);
        progressSeekBar.setProgress(SubtitleSettings.getSubtitleBgTrans());
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                SubtitleSettings.setSubtitleBgTrans(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        foregroundPalette.updateData(toIntegerList(getResources().getIntArray(ArrayIds.foregroundColorValues)), SubtitleSettings.getSubtitleTextColor());
        backgroundPalette.updateData(toIntegerList(getResources().getIntArray(ArrayIds.backgroundColorValues)), SubtitleSettings.getSubtitleBgColor());
        foregroundPalette.setOnColorPickListener(SubtitleStyleActivity::setForegroundColor);
        backgroundPalette.setOnColorPickListener(SubtitleStyleActivity::setBackgroundColor);
    }
}
