/*
 * Lets the user pick from a list of YouTube items passed in "videoList" and download them. The
 * download button opens a picker for a resolution value. When the download reward ad is available,
 * a dialog offers it and the download waits for the ad to close through RewardDismissListener.
 * Otherwise the download starts at once. downloadVideos converts the items, sends them to the
 * download helper and closes the screen.
 */
package com.galvalia.app.youtube.ui;

import resids.AnimIds;
import app.resids.DrawableRes;
import resids.LayoutIds;
import app.resids.StringRes;
import app.resids.ViewIds;

import app.dialog2.PairPickerDialog;

import app.ui.dialog.RewardAdDialog;

import adapters.YTSelectAdapter;

import guide.BaseGuideActivity;

import toast.ToastUtils;

import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.admob.AdConstants;
import com.galvalia.app.admob.util.AdUtil;
import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.Resolution;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

public class YTVideoSelectActivity extends BaseGuideActivity {

    private RecyclerView recyclerView;
    private View downloadButton;
    private YTSelectAdapter adapter;

    @Override
    public void finish() {
        super.finish();
        // Plays the exit animation as the screen closes.
        overridePendingTransition(0, AnimIds.exitAnim);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutYtVideoSelect);
        bindViews();
        getToolbar().setNavigationIcon(DrawableRes.navigationBack);
        setTitleRes(StringRes.selectVideo);

        List<YTItem> items = (List<YTItem>) getIntent().getSerializableExtra("videoList");
        // A missing or empty list closes the screen.
        if (CollectionUtils.isEmpty(items)) {
            finish();
            return;
        }

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.VERTICAL);
        adapter = new YTSelectAdapter(this, items);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // The adapter reports a value that becomes the title: 0 shows the select prompt, and any
        // other number is shown as text.
        adapter.setResolutionListener(this::onResolutionSelected);
    }

    private void bindViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        downloadButton = findViewById(ViewIds.downloadButton);
        downloadButton.setOnClickListener(this::onDownloadClick);
    }

    private void onDownloadClick(View view) {
        showResolutionPicker();
    }

    /**
     * Takes the ad path only when ads are on globally, the reward unit is enabled and its preload
     * is not limited. Confirming the dialog shows the ad, and closing the dialog without
     * confirming downloads nothing.
     */
    private void checkRewardAd(List items, Resolution resolution) {
        if (Framework.getConfig().isAdEnabled()) {
            if (AdUtil.isAdEnabled(AdConstants.AdUnit.DOWNLOAD_REWARD)
                    && !AdUtil.isLimitPreloadStatus(AdConstants.AdUnit.DOWNLOAD_REWARD)) {
                RewardAdDialog dlg = new RewardAdDialog(YTVideoSelectActivity.this, AdConstants.AdUnit.DOWNLOAD_REWARD);
                dlg.setListener(() -> {
                    showRewardAd(items, resolution);
                });
                dlg.show();
                return;
            }
        }

        downloadVideos(items, resolution);
    }

    private void showRewardAd(List items, Resolution resolution) {
        AdUtil.showRewardAd(getContext(), AdConstants.AdUnit.DOWNLOAD_REWARD, new RewardDismissListener(this, items, resolution));
    }

    /**
     * Package-private so RewardDismissListener can call it after the ad. Each selected YTItem is
     * converted to MusicItemInfo before sending.
     */
    void downloadVideos(List items, Resolution resolution) {
        List<MusicItemInfo> sendItems = new ArrayList<>();
        for (YTItem item : (List<YTItem>) items) {
            sendItems.add(item.convert2MusicItemInfo());
        }
        MusicDownloadHelper.sendMusicItemsToApp(Framework.getContext(), sendItems, resolution);
        finish();
    }

    private void showResolutionPicker() {
        // An empty selection only shows a toast.
        if (CollectionUtils.isEmpty(adapter.getSelectedItems())) {
            ToastUtils.makeText(Framework.getContext(), StringRes.selectVideo).show();
            return;
        }

        YTItem firstItem = adapter.getSelectedItems().get(0);
        // The picker is set up from the first selected item's isMusicVideo flag only.
        PairPickerDialog dialog = new PairPickerDialog(this, firstItem.isMusicVideo);
        dialog.setListener(new PairPickerDialog.Listener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(Pair pair) {
                dialog.dismiss();
                // The pair's second value is the Integer code turned into a Resolution.
                Resolution resolution = Resolution.parseResolution(((Integer) pair.second).intValue());
                checkRewardAd(adapter.getSelectedItems(), resolution);
            }
        });
        dialog.show();
    }

    private void onResolutionSelected(int value) {
        // Example: a value of 3 sets the title to "3".
        String text = value == 0 ? getString(StringRes.selectVideo) : String.valueOf(value);
        setTitleText(text);
    }
}
