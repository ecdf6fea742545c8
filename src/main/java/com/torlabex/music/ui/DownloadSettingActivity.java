/*
 * Settings screen for downloads, with a seek bar for the maximum count, a wifi-only switch, a
 * speed limit picker and a storage usage bar. Values are read from and written directly to
 * AutoPlaySettings. refreshAll fills every view once on create, and after that each change updates
 * only its own text. Storage figures are computed in a TaskExecutor task, and loadUsage posts them
 * back to the UI thread.
 */
package com.torlabex.music.ui;

import app.base.ToolbarBaseActivity;
import app.dialog2.OptionListDialog;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galvalia.music.base.ui.ClearDownloadsActivity;
import com.torlabex.download.engine.db.DownloadStorage;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.download.engine.util.SmartDownloadManager;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.NetUtil;
import com.dalmelia.lib.uitls.StorageUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;

public class DownloadSettingActivity extends ToolbarBaseActivity {

    private SeekBar concurrencySeekBar;
    private TextView storageText;

    private SettingItemView concurrencyItem;
    private SettingItemView wifiOnlyItem;
    private SettingItemView speedLimitItem;
    private ProgressBar usageBar;
    private TextView usedText;
    private TextView totalText;

    private View speedLimitGroup;
    private View speedLimitRow;
    private View clearCacheRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.AppLayouts.activity_download_setting);

        initViews();
        setTitleRes(res.AppStrings.download_settings);

        refreshAll();

        // Every progress change, including ones set in code, saves the value and redraws the
        // estimate. refreshAll sets the max and the stored progress before this listener is
        // attached, so that first setProgress saves nothing.
        concurrencySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                AutoPlaySettings.setMaxCount(progress);
                updateDownloadInfo();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        wifiOnlyItem.setOnCheckedChangeListener(this::onWifiOnlyChanged);
    }

    private void initViews() {
        storageText = findViewById(res.AppIds.storage_text);
        concurrencySeekBar = findViewById(res.AppIds.concurrency_seek_bar);
        concurrencyItem = findViewById(res.AppIds.concurrency_item);
        wifiOnlyItem = findViewById(res.AppIds.wifi_only_item);
        speedLimitItem = findViewById(res.AppIds.speed_limit_item);
        usageBar = findViewById(res.AppIds.usage_bar);
        usedText = findViewById(res.AppIds.used_text);
        totalText = findViewById(res.AppIds.total_text);

        speedLimitGroup = findViewById(res.AppIds.speed_limit_group);
        speedLimitRow = findViewById(res.AppIds.speed_limit_item);
        clearCacheRow = findViewById(res.AppIds.clear_downloads_item);
        speedLimitRow.setOnClickListener(this::onSpeedLimitClicked);
        clearCacheRow.setOnClickListener(this::onClearCacheClicked);
    }

    /**
     * Finds the stored limit's position in speed_limit_values, and the same index picks the label
     * from speed_limit_names, so the two arrays must line up. A value that matches nothing falls
     * back to index 1.
     */
    private int getSpeedLimitIndex() {
        int speedLimit = AutoPlaySettings.getSpeedLimit();
        int[] speedValues = getContext().getResources().getIntArray(res.AppArrays.speed_limit_values);
        for (int i = 0; i < speedValues.length; i++) {
            if (speedLimit == speedValues[i]) {
                return i;
            }
        }
        return 1; // default option
    }

    private long getUsedBytes() {
        return DownloadStorage.getDownloadedSize();
    }

    private void onSpeedLimitClicked(View v) {
        showSpeedLimitDialog();
    }

    private void onClearCacheClicked(View v) {
        openClearDownloads();
    }

    /**
     * Checking the switch hides the speed limit group and unchecking shows it, the same rule
     * refreshAll applies from isSmartDownloadEnabled. Only on checking does it go on to start
     * SmartDownloadManager, and it stops with a toast instead when isWifiOnly is set but wifi is
     * not connected.
     */
    private void onWifiOnlyChanged(CompoundButton v, boolean selected) {
        speedLimitGroup.setVisibility(selected ? View.GONE : View.VISIBLE);
        if (!selected) {
            return;
        }

        if (AutoPlaySettings.isWifiOnly() && !NetUtil.isWifiConnected(getContext())) {
            toast.ToastUtils.makeText(Framework.getContext(), res.AppStrings.no_wifi_connection).show();
            return;
        }

        SmartDownloadManager.start(getContext());
    }

    private void onSpeedLimitSelected(Pair pair) {
        // The dialog's pair carries the limit value in second; it is saved and the label is
        // refreshed from it.
        AutoPlaySettings.setSpeedLimit((Integer) pair.second);
        updateSpeedLimitText();
    }

    private void updateUsage(long total, long used) {
        // Both values are scaled to whole megabytes before the int cast so the bar stays in int
        // range; e.g. 64 GB of occupied space gives a max of 65536.
        usageBar.setMax((int) (total / (1024 * 1024)));
        usageBar.setProgress((int) (used / (1024 * 1024)));
        totalText.setText(getString(res.AppStrings.total_size_format, StorageUtils.formatSize(total)));
        usedText.setText(getString(res.AppStrings.used_size_format, StorageUtils.formatSize(used)));
    }

    private void loadUsage() {
        // The total is occupied device space (total minus free), not capacity, and the used part
        // is the size of the downloads.
        long total = StorageUtils.getTotalStorage() - StorageUtils.getFreeStorage();
        long used = getUsedBytes();
        ThreadUtils.runOnUiThread(() -> {
            updateUsage(total, used);
        });
    }

    private void openClearDownloads() {
        Intent intent = new Intent(this, ClearDownloadsActivity.class);
        startActivity(intent);
    }

    private void showSpeedLimitDialog() {
        OptionListDialog dlg = new OptionListDialog(getContext());
        dlg.setListener((option) -> {
            onSpeedLimitSelected(option);
        });
        dlg.show();
    }

    private void updateDownloadInfo() {
        // With a count of 10 the estimate is 4194304*10 = 41,943,040 bytes. At the seek bar's top
        // of 500 it is 2,097,152,000, still below the int limit. formatSizePair splits the
        // estimate into the number and unit passed to size_unit_format.
        int max = AutoPlaySettings.getMaxCount();
        // 4 MB times the count
        Pair pair = StorageUtils.formatSizePair(4194304 * max);
        String storageDesc = getString(res.AppStrings.song_count_format, max);
        storageText.setText(getString(res.AppStrings.download_limit_format, storageDesc,
                getString(res.AppStrings.about_size_format,
                        getString(res.AppStrings.size_unit_format, pair.first, pair.second))));
        concurrencyItem.setDescription(getString(res.AppStrings.concurrency_format, AutoPlaySettings.getMaxCount()));
    }

    private void updateSpeedLimitText() {
        String[] speedValues = getResources().getStringArray(res.AppArrays.speed_limit_names);
        speedLimitItem.setDescription(speedValues[getSpeedLimitIndex()]);
    }

    private void refreshAll() {
        updateDownloadInfo();
        updateSpeedLimitText();
        // The max is set before the progress, so a stored count up to 500 is not clipped to
        // SeekBar's default max of 100.
        concurrencySeekBar.setMax(500);
        concurrencySeekBar.setProgress(AutoPlaySettings.getMaxCount());
        speedLimitGroup.setVisibility(AutoPlaySettings.isSmartDownloadEnabled() ? View.GONE : View.VISIBLE);

        // Storage queries run off the UI thread, and loadUsage posts the result back to it.
        TaskExecutor.execute(() -> {
            loadUsage();
        }, true);
    }
}
