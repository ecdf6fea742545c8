/*
 * Shows a ringtone backup screen: a header with the user's name, subtitle and round cover from
 * DefaultAvatarProvider, a backup switch, an action button and a row holding a ringtone item
 * count. The count is read off the UI thread by readItemCount and handed back to showItemCount on
 * the UI thread; the same read runs again whenever ListenerRegistry fires refreshTask for the
 * playlist or music URIs. The switch turning on, the action button and the provider listener's
 * onStartBackup all start a backup through startBackup. onCreate registers the provider listener,
 * the "ringtone" sync task and refreshTask, and onDestroy removes the same three.
 */
package com.galvalia.music.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvalia.music.base.ui.view.DataItemView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.db.PlayListTable;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.sync.SyncTaskRegistry;
import com.torlabex.whatsapp.sticker.sync.SyncListener;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.widget.SettingItemView;

import guide.BaseGuideActivity;
import avatar.DefaultAvatarProvider;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;
import app.resources.StringIds;

public class RingtoneBackupActivity extends BaseGuideActivity implements SyncListener {
    private DataItemView ringtoneItemView;
    private SettingItemView backupSwitch;
    private ProgressBar progressBar;
    private View actionView;
    private View infoView;
    private ImageView coverImage;
    private ImageView statusIcon;
    private TextView subtitleText;
    private TextView titleText;

    /**
     * Runs whenever ListenerRegistry reports a change on either URI given at registration, so the
     * shown count follows the database.
     */
    private Runnable refreshTask = () -> {
        reloadData();
    };

    /**
     * onClose ends this screen and onStartBackup starts the same backup as the switch and the
     * button.
     */
    private DefaultAvatarProvider.Listener backupListener = new DefaultAvatarProvider.Listener() {
        @Override
        public void onClose() {
            finish();
        }

        @Override
        public void onStartBackup() {
            startBackup();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ringtoneBackup);
        initViews();
        setTitleRes(StringIds.ringtoneBackupTitle);
        getToolbar().setElevation(0);
        ringtoneItemView.setTitle(getString(StringIds.ringtoneBackupTitle));
        // The listener is not attached yet, so the icon is set here by hand to match the switch's
        // starting state without starting a backup.
        statusIcon.setImageResource(backupSwitch.isChecked() ? DrawableIds.switchOn : DrawableIds.switchOff);
        backupSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
        bindTextAndCover();

        loadStatusInBackground();
        DefaultAvatarProvider.getInstance().addListener(backupListener);
        // Uses the key "ringtone", which onDestroy, readItemCount and startBackup also use.
        SyncTaskRegistry.registerTask("ringtone", this);

        // The last two arguments are the playlist and music content URIs whose changes trigger
        // refreshTask.
        ListenerRegistry.getInstance().register(getContext(), refreshTask, 0, PlayListTable.playListUri, MusicContract.contentUri);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SyncTaskRegistry.ensureNotRegistered("ringtone");
        DefaultAvatarProvider.getInstance().removeListener(backupListener);
        ListenerRegistry.getInstance().unregister(this, refreshTask);
    }

    private void initViews() {
        infoView = findViewById(ViewIds.info_view);
        backupSwitch = findViewById(ViewIds.backup_switch);

        progressBar = findViewById(ViewIds.progress_bar);
        coverImage = findViewById(ViewIds.icon_view);
        statusIcon = findViewById(ViewIds.status_icon);
        ringtoneItemView = findViewById(ViewIds.ringtone_item_view);
        titleText = findViewById(ViewIds.title_text_view);
        subtitleText = findViewById(ViewIds.subtitle_text_view);

        actionView = findViewById(ViewIds.action_btn);
        actionView.setOnClickListener(this::onActionClick);
    }

    private void reloadData() {
        loadStatusInBackground();
    }

    private void onActionClick(View v) {
        onActionStart();
    }

    /**
     * Turning the switch off only swaps the icon; only turning it on calls startBackup.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        statusIcon.setImageResource(isChecked ? DrawableIds.switchOn : DrawableIds.switchOff);
        if (isChecked) {
            startBackup();
        }
    }

    private void showItemCount(int itemCount) {
        ringtoneItemView.setData(itemCount);
    }

    private void readItemCount() {
        // Runs on the thread TaskExecutor picks, so the result is posted to the UI thread before
        // any view is touched.
        final int itemCount = SyncTaskRegistry.getTaskIndex("ringtone", "item");
        ThreadUtils.runOnUiThread(() -> {
            showItemCount(itemCount);
        });
    }

    private void onActionStart() {
        startBackup();
    }

    private void startBackup() {
        // Registers the task again under the same key, this time with the flag set to true.
        SyncTaskRegistry.registerTaskWithFlag("ringtone", true, this);
    }

    private void bindTextAndCover() {
        titleText.setText(DefaultAvatarProvider.getInstance().getUserName());
        subtitleText.setText(DefaultAvatarProvider.getInstance().getSubtitle());
        String coverUrl = DefaultAvatarProvider.getInstance().getAvatarUrl();
        // With an empty or null URL no request is made and coverImage keeps the image from the
        // layout; otherwise Glide shows the placeholder, then the cover cropped to a circle.
        if (!TextUtils.isEmpty(coverUrl)) {
            RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
            Glide.with(this).load(coverUrl)
                    .placeholder(DrawableIds.placeholder)
                    .apply(options)
                    .into(coverImage);
        }
    }

    private void loadStatusInBackground() {
        TaskExecutor.execute(this::readItemCount, true);
    }
}
