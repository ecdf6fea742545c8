/*
 * Shows the logged-in account's dashboard: avatar, follower and following counts, and four
 * InsMainItemView counters taken from InsDBHelper's analysis record for the current time.
 * loadProfileData fills all of it. It runs on every resume, on each DATA_UPDATED event from
 * ListenerRegistry, and on a "syncing" broadcast while no avatar has been shown. A local
 * SyncReceiver, registered in onCreate and removed in onDestroy, clears and resyncs the account
 * after a login broadcast and toggles the FAB's progress state during sync. Half a second after
 * creation the screen asks for login when no account exists, and otherwise shows a one-time
 * warning dialog.
 */
package com.torlabex.instagram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.download.engine.ui.ThirdWebLoginActivity;
import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.download.engine.util.AvatarCache;
import com.torlabex.instagram.analyzer.InsSyncManager;
import com.torlabex.instagram.db.InsAnaBaseInfo;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsEventKeys;
import com.torlabex.instagram.ui.view.InsMainItemView;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ListenerRegistry;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.BreatheView;
import com.dalmelia.lib.widget.SettingItemView;
import com.dalmelia.lib.widget.fabbutton.FabButton;

import action.UserActions;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import guide.BaseGuideActivity;
import config.InstagramUrlConfig;
import dialog.WarningDialog;

public class InsMainActivity extends BaseGuideActivity {
    private ImageView avatarView;
    private TextView followerCountView;
    private TextView followingCountView;
    private InsMainItemView fansGrainedView;
    private InsMainItemView fansLostView;
    private InsMainItemView storyViewView;
    private InsMainItemView blockView;
    private BreatheView breatheView;
    private FabButton fabButton;
    private User user;

    private SettingItemView settingItemView;

    private SyncReceiver syncReceiver;

    /**
     * Becomes true the first time a cached avatar URL is loaded and is never reset here. While it
     * is false, each "syncing" broadcast reloads the profile, so the avatar can appear as soon as
     * sync has stored a user.
     */
    private boolean avatarLoaded;

    /**
     * Kept in a field so the same Runnable instance goes to register in onCreate and to unregister
     * in onDestroy.
     */
    private Runnable refreshTask = this::scheduleReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(res.Layouts.activityInsMain);
        bindViews();
        getWindow().setStatusBarColor(getResources().getColor(res.Colors.statusBarColor));
        settingItemView.setItemTitle(getString(res.Strings.settingTitleFormat,
                getString(res.Strings.settingLabelFirst), getString(res.Strings.settingLabelSecond)));

        // DATA_UPDATED events reload the profile through scheduleReload, which moves the work onto
        // the UI thread whatever thread raised the event.
        ListenerRegistry.getInstance().register(this, refreshTask, InsEventKeys.DATA_UPDATED);

        syncReceiver = new SyncReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torlabex.action.third.login");
        intentFilter.addAction("com.torlabex.action.instagram.sync.completed");
        intentFilter.addAction("com.torlabex.action.instagram.syncing");
        // Listens only for local broadcasts: login completion, sync start and sync completion,
        // dispatched in SyncReceiver.onReceive. The receiver stays registered until onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(syncReceiver, intentFilter);

        // The 500 ms delayed task first checks that the activity is still alive, since it may have
        // been finished during the wait, before prompting for login and showing the warning.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!ThreadUtils.isActivityAlive(InsMainActivity.this)) {
                    return;
                }
                checkLoggedIn(InsMainActivity.this);
                // Runs after the login check. showWarningDialog returns early when no account is
                // logged in, so a first launch without an account sees only the login prompt.
                showWarningIfNeeded(InsMainActivity.this);
            }
        }, 500);
    }

    private void bindViews() {
        avatarView = findViewById(res.Ids.avatarView);
        followerCountView = findViewById(res.Ids.followerCountView);
        followingCountView = findViewById(res.Ids.followingCountView);
        fansGrainedView = findViewById(res.Ids.fansGrainedView);
        fansLostView = findViewById(res.Ids.fansLostView);
        storyViewView = findViewById(res.Ids.storyViewView);
        blockView = findViewById(res.Ids.blockView);
        breatheView = findViewById(res.Ids.breatheView);
        fabButton = findViewById(res.Ids.fabButton);
        settingItemView = findViewById(res.Ids.settingItemView);
        // Each count opens the list of the users it counts.
        openOnClick(followerCountView, InsFollowerActivity.class);
        openOnClick(followingCountView, InsFollowingActivity.class);
        openOnClick(fansGrainedView, InsFollowerGainedActivity.class);
        openOnClick(fansLostView, InsFollowerLostActivity.class);
        openOnClick(storyViewView, InsStoryViewerActivity.class);
        openOnClick(blockView, InsBlockActivity.class);
    }

    /**
     * Each click starts the target activity with a new Intent carrying no extras.
     */
    private void openOnClick(View view, Class<?> activityClass) {
        view.setOnClickListener(v -> startActivity(new Intent(this, activityClass)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ListenerRegistry.getInstance().unregister(this, refreshTask);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(syncReceiver);
        syncReceiver = null;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    public void onMoreActionClicked(View v) {
        UserActions.showMoreMenu(this, v);
    }

    /**
     * Starts the pulsing BreatheView hint only while the "key_show_ins_browser_feed" guide flag is
     * still set (default true) and an account id exists. This class never clears that flag, and it
     * is re-checked on every profile load.
     */
    private void showFeedGuide(Context context) {
        final String recordName = "key_show_ins_browser_feed";
        if (!SharePreferenceManager.showGuide(recordName, true)) {
            return;
        }

        if (TextUtils.isEmpty(AccountHelper.getUserId())) {
            return;
        }

        breatheView.setVisibility(View.VISIBLE);
        breatheView.setInterval(2000)
                .setCoreRadius(5).setDiffusMaxWidth(context.getResources().getDimensionPixelOffset(res.Dimens.breatheDiffusWidth))
                .setDiffusColor(context.getResources().getColor(res.Colors.breatheDiffusColor))
                .setCoreColor(0).onStart();
    }

    /**
     * Shows the warning at most once. It needs a live activity, a logged-in account and the guide
     * flag still set, and after showing it marks the flag false so later calls return before the
     * dialog.
     */
    private void showWarningDialog() {
        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        if (!AccountHelper.isLoggedIn()) {
            return;
        }

        if (!SharePreferenceManager.showGuide("key_show_ins_waring_dlg", true)) {
            return;
        }

        WarningDialog warningDialog = new WarningDialog(this);
        warningDialog.show();
        SharePreferenceManager.markGuide("key_show_ins_waring_dlg", false);
    }

    /**
     * Returns true when logged in. Otherwise it shows a dialog that then starts
     * ThirdWebLoginActivity with a title, the login URL and all extras of this activity's own
     * intent, and returns false; checkLoggedIn ignores the result.
     */
    private boolean startLoginIfNeeded() {
        if (!AccountHelper.isLoggedIn()) {
            Intent intent = new Intent(this, ThirdWebLoginActivity.class);
            intent.putExtra("title", getString(res.Strings.loginTitle));
            intent.putExtra("loginUrl", InstagramUrlConfig.getLoginUrl());
            intent.putExtras(getIntent());
            ActivityUtils.showDialogThenStart(this,
                    getString(res.Strings.loginTitle), getString(res.Strings.loginMessage), intent);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the counts after returning from the list screens
        // opened by the count views.
        loadProfileData();
    }

    /**
     * Stops early when no stored user exists for the current id, leaving every view, including the
     * four counters, unchanged.
     */
    private void loadProfileData() {
        String userId = AccountHelper.getUserId();
        user = InsSyncManager.getUserInfo(userId);
        if (user == null) {
            return;
        }

        if (!ThreadUtils.isActivityAlive(this)) {
            return;
        }

        // The avatar shown is the URL cached by an earlier load; the current profile_pic_url is
        // saved only afterwards. Example: a first load with an empty cache shows no avatar and
        // leaves avatarLoaded false, then the next load displays the URL just saved.
        String cachedAvatar = AvatarCache.getCachedAvatar(userId);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new CircleCrop());
        if (!TextUtils.isEmpty(cachedAvatar)) {
            Glide
                    .with(this).load(cachedAvatar)
                    .placeholder(res.Drawables.defaultAvatar)
                    .apply(requestOptions)
                    .into(avatarView);
            avatarLoaded = true;
        }
        AvatarCache.saveAvatarUrl(userId, user.getProfile_pic_url());
        followerCountView.setText(ActivityUtils.formatCount(user.getFollower_count()));
        followingCountView.setText(ActivityUtils.formatCount(user.getFollowing_count()));

        // Looks up the analysis record for the current time; when none exists, the counters keep
        // whatever they last showed.
        InsAnaBaseInfo anaBaseInfo = InsDBHelper.getAnaBaseInfo(this, AccountHelper.getUserId(), System.currentTimeMillis());
        if (anaBaseInfo != null) {
            fansGrainedView.updateData(anaBaseInfo.fansGrainedCount);
            fansLostView.updateData(anaBaseInfo.fansLostCount);
            storyViewView.updateData(anaBaseInfo.storyViewCount);
            blockView.updateData(anaBaseInfo.blockCount);
        }

        showFeedGuide(this);
    }

    private void reloadProfile() {
        loadProfileData();
    }

    /**
     * Posts the reload to the UI thread through ThreadUtils, so view updates happen there whatever
     * thread fired DATA_UPDATED.
     */
    private void scheduleReload() {
        ThreadUtils.runOnUiThread(() -> {
            reloadProfile();
        });
    }

    /**
     * Non-static inner receiver, so its handlers can reach the activity's fabButton, avatarLoaded
     * and loadProfileData; actions it does not know are ignored.
     */
    class SyncReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.torlabex.action.third.login".equals(intent.getAction())) {
                handleLoginCompleted();
            } else if ("com.torlabex.action.instagram.syncing".equals(intent.getAction())) {
                showSyncProgress();
            } else if ("com.torlabex.action.instagram.sync.completed".equals(intent.getAction())) {
                hideSyncProgress();
            }
        }

        /**
         * Ignores the login broadcast unless an account is now logged in, then does the reset and
         * sync on TaskExecutor instead of the receiving thread.
         */
        private void handleLoginCompleted() {
            if (AccountHelper.isLoggedIn()) {
                TaskExecutor.execute(() -> {
                    resetAndSyncData();
                });
            }
        }

        /**
         * clearData finishes before startSync is called, so the sync for this id starts from an
         * emptied store.
         */
        private void resetAndSyncData() {
            String userId = AccountHelper.getUserId();
            InsDBHelper.clearData(userId);
            InsSyncManager.startSync(userId);
        }

        private void hideSyncProgress() {
            fabButton.showProgress(false);
        }

        /**
         * The visibility check avoids restarting the progress when "syncing" arrives more than
         * once; the reload only happens until an avatar has been shown.
         */
        private void showSyncProgress() {
            if (!fabButton.isProgressVisible()) {
                fabButton.showProgress(true);
            }
            if (!avatarLoaded) {
                refreshProfileFromSync(InsMainActivity.this);
            }
        }
    }

    /**
     * Package-level static bridges that forward to private members of the given activity; the
     * delayed task and SyncReceiver call through them.
     */
    static void refreshProfileFromSync(InsMainActivity activity) {
        activity.loadProfileData();
    }

    static void checkLoggedIn(InsMainActivity activity) {
        activity.startLoginIfNeeded();
    }

    static FabButton getFabButton(InsMainActivity activity) {
        return activity.fabButton;
    }

    static boolean isAvatarLoaded(InsMainActivity activity) {
        return activity.avatarLoaded;
    }

    static void showWarningIfNeeded(InsMainActivity activity) {
        activity.showWarningDialog();
    }
}
