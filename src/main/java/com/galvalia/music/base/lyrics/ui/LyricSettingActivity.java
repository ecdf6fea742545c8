/*
 * Settings screen for the lyric features: a main lyric switch, a floating-window switch and an
 * adjust switch, plus help, guide and app-settings entry points. Turning a switch on while a
 * permission is missing goes through its CheckTouchListener, which requests notification or
 * overlay permission and records the wanted switch in pendingAction. onResume applies that pending
 * switch once overlay permission is held. It then recomputes every switch and row from
 * MusixmatchConfig and the current permissions. When the overlay prompt reports back with the
 * permission held, the activity relaunches itself to refresh.
 */
package com.galvalia.music.base.lyrics.ui;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import config.MusixmatchConfig;
import dialog.HelpDialog;
import guide.BaseGuideActivity;
import network.NetworkChecker;
import app.notification.NotificationUtils;
import prompt.PromptManager;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;
import status.FakeStatusChecker;

import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;
import com.dalmelia.lib.widget.expand.ExpandableLayout;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

public class LyricSettingActivity extends BaseGuideActivity implements PromptManager.PromptListener {

    private SettingItemView lyricSwitch;
    private SettingItemView floatSwitch;
    private SettingItemView adjustSwitch;
    private ExpandableLayout expandableLayout;
    private TextView statusText;
    private View guideRow;
    private View settingsRow;
    private View guideButton;
    private View expandButton;

    // Switch to turn on once the overlay permission has been granted
    private int pendingAction = PendingAction.NONE;

    /**
     * Plain int constants for pendingAction; only one switch can be pending, so the last request
     * replaces any earlier one.
     */
    private static class PendingAction {
        private static final int NONE = 0;
        private static final int LYRICS_ON = 1;
        private static final int ADJUST_ON = 2;
    }

    @Override
    protected boolean usesCustomLayout() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingLayout);
        bindViews();
        setTitleRes(StringIds.settingsTitle);

        lyricSwitch.setOnCheckedChangeListener((button, checked) -> onLyricSwitchChanged(button, checked));
        lyricSwitch.setCheckTouchListener(new SettingItemView.CheckTouchListener() {
            @Override
            public void onSwitchClick(Switch sw) {
                // When notifications are off, Android 13+ asks for POST_NOTIFICATIONS and moves on
                // to the overlay request only if it is granted. Older releases open the
                // notification settings instead, and the overlay step waits for the next tap.
                if (!NotificationUtils.isEnabled(LyricSettingActivity.this)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        PermissionUtils.requestPermissions(LyricSettingActivity.this, new PermissionCallbackAdapter() {
                            @Override
                            public void onAllGranted() {
                                requestOverlayPermission(PendingAction.LYRICS_ON);
                            }
                        }, Manifest.permission.POST_NOTIFICATIONS);
                    } else {
                        NotificationUtils.openNotificationSettings(LyricSettingActivity.this);
                    }
                } else {
                    requestOverlayPermission(PendingAction.LYRICS_ON);
                }
            }

            @Override
            public boolean interceptSwitchClick(Switch sw) {
                // True only while the switch is off and overlay or notification permission is
                // missing; for a checked switch it always returns false.
                return !sw.isChecked() && !hasFloatAndNotification();
            }
        });

        adjustSwitch.setCheckTouchListener(new SettingItemView.CheckTouchListener() {
            @Override
            public void onSwitchClick(Switch sw) {
                requestOverlayPermission(PendingAction.ADJUST_ON);
            }

            @Override
            public boolean interceptSwitchClick(Switch sw) {
                // Same rule for the adjust switch, which depends on overlay permission alone.
                return !sw.isChecked() && !hasOverlayPermission();
            }
        });

        adjustSwitch.setOnCheckedChangeListener((button, checked) -> onAdjustSwitchChanged(button, checked));

        floatSwitch.setOnCheckedChangeListener((button, checked) -> onFloatSwitchChanged(button, checked));
        floatSwitch.setCheckTouchListener(new SettingItemView.CheckTouchListener() {
            @Override
            public void onSwitchClick(Switch sw) {
                // Turning the floating window on without every permission opens the full guide
                // instead of asking for permissions one at a time.
                Intent intent = new Intent(getContext(), LyricGuideActivity.class);
                startActivity(intent);
            }

            @Override
            public boolean interceptSwitchClick(Switch sw) {
                return !sw.isChecked() && !hasAllPermissions();
            }
        });

        // Initial visibility: with the float switch checked, the guide row hides and the switch
        // shows; onResume recomputes both from the actual permissions.
        guideRow.setVisibility(floatSwitch.isChecked() ? View.GONE : View.VISIBLE);
        floatSwitch.setVisibility(floatSwitch.isChecked() ? View.VISIBLE : View.GONE);
        statusText.setText(getString(StringIds.versionFormat, ThreadUtils.getAppVersion(this)));

        // Help opens at once in the case needsNotificationPermission describes: listener access
        // and overlay are held but notifications are off.
        if (needsNotificationPermission()) {
            showHelpDialog();
        }
    }

    private void bindViews() {
        floatSwitch = findViewById(ViewIds.floatSwitch);
        lyricSwitch = findViewById(ViewIds.lyricSwitch);
        adjustSwitch = findViewById(ViewIds.adjustSwitch);
        expandableLayout = findViewById(ViewIds.expandableLayout);
        statusText = findViewById(ViewIds.versionText);
        guideRow = findViewById(ViewIds.guideRow);
        settingsRow = findViewById(ViewIds.actionButton);
        // guideButton and guideRow are the same view.
        guideButton = guideRow;
        expandButton = findViewById(ViewIds.expandButton);

        settingsRow.setOnClickListener(this::onSettingsRowClick);
        guideButton.setOnClickListener(this::onGuideClick);
        expandButton.setOnClickListener(this::onExpandClick);
    }

    private void onSettingsRowClick(View view) {
        openAppSettings();
    }

    private void onGuideClick(View view) {
        openGuide();
    }

    private void onExpandClick(View view) {
        toggleExpandable();
    }

    private static void onLyricSwitchChanged(CompoundButton button, boolean checked) {
        MusixmatchConfig.setEnabled(Framework.getContext(), checked);
        // As the guide's last page does: the lyric settings receiver starts following other
        // players' sessions (or drops the lyric notification).
        Intent event = new Intent("com.torlabex.action.lyric.settings.changed");
        // setPackage limits the settings-changed broadcast to this app's receivers.
        event.setPackage(Framework.getContext().getPackageName());
        Framework.getContext().sendBroadcast(event);
    }

    private void onFloatSwitchChanged(CompoundButton button, boolean checked) {
        // Turning the float window on also checks the lyric switch, which fires
        // onLyricSwitchChanged and enables lyrics along with its broadcast; turning it off leaves
        // lyrics unchanged.
        if (checked) {
            lyricSwitch.setChecked(true);
        }
        MusixmatchConfig.setFloatWindowEnabled(Framework.getContext(), checked);
    }

    private void onAdjustSwitchChanged(CompoundButton button, boolean checked) {
        // A change in either direction resets the stored adjust state; the checked value itself is
        // not written here.
        resetAdjust();
    }

    private boolean hasAllPermissions() {
        // Requires all three: listener access, overlay permission and enabled notifications.
        return FakeStatusChecker.isGranted(this)
                && NetworkChecker.hasOverlayPermission(this)
                && NotificationUtils.isEnabled(this);
    }

    /**
     * pendingAction is applied once overlay permission is held, then cleared.
     */
    private void applyPendingAction() {
        if (!hasOverlayPermission()) {
            return;
        }
        if (pendingAction == PendingAction.LYRICS_ON) {
            // Config is written before the switch is checked, so the read in onResume that follows
            // this call sees lyrics as enabled.
            MusixmatchConfig.setEnabled(Framework.getContext(), true);
            lyricSwitch.setChecked(true);
        }
        if (pendingAction == PendingAction.ADJUST_ON) {
            MusixmatchConfig.setAdjustEnabled(true);
            adjustSwitch.setChecked(true);
        }
        pendingAction = PendingAction.NONE;
    }

    @Override
    public void onPromptResult(int requestCode) {
        // The prompt result is ignored while overlay permission is still missing.
        if (!NetworkChecker.hasOverlayPermission(this)) {
            return;
        }

        ThreadUtils.runOnUiThread(this::refreshAfterPermission);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.settingsMenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The help item is visible only while needsNotificationPermission holds;
        // invalidateOptionsMenu in onResume re-evaluates it.
        menu.findItem(ViewIds.helpItem).setVisible(needsNotificationPermission());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selected menu item opens the help dialog.
        showHelpDialog();
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This must run before the switches are recomputed below, or a switch just allowed by the
        // new permission would be reset from the old config.
        applyPendingAction();

        // Shown on only when the config flag and overlay permission are both true; for example,
        // with the flag on but overlay revoked it shows off and the config is left unchanged.
        lyricSwitch.setChecked(MusixmatchConfig.isEnabled(this) && NetworkChecker.hasOverlayPermission(this));
        if (!NetworkChecker.hasOverlayPermission(this)) {
            // Losing overlay also unchecks adjust, and if adjust was on this fires
            // onAdjustSwitchChanged, which resets the stored adjust state.
            adjustSwitch.setChecked(false);
        }

        boolean hasAllPermissions = hasAllPermissions();
        floatSwitch.setChecked(MusixmatchConfig.isFloatWindowEnabled() && hasAllPermissions);
        floatSwitch.setVisibility(hasAllPermissions ? View.VISIBLE : View.GONE);
        guideRow.setVisibility(hasAllPermissions ? View.GONE : View.VISIBLE);
        // Rebuilds the options menu so the help item follows the permissions just read.
        invalidateOptionsMenu();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PromptManager.getInstance(this).release();
    }

    private boolean hasFloatAndNotification() {
        return NetworkChecker.hasOverlayPermission(this) && NotificationUtils.isEnabled(this);
    }

    private boolean hasOverlayPermission() {
        return NetworkChecker.hasOverlayPermission(this);
    }

    private void resetAdjust() {
        MusixmatchConfig.resetAdjustState();
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        // Opens this app's details page in system settings through a package: URI.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        ThreadUtils.startActivitySafely(this, intent);
    }

    private void openGuide() {
        Intent intent = new Intent(getContext(), LyricGuideActivity.class);
        startActivity(intent);
    }

    private void toggleExpandable() {
        expandableLayout.toggle();
    }

    private void refreshAfterPermission() {
        restartActivity();
    }

    private void requestOverlayPermission(int action) {
        // When overlay is already held, this returns without setting pendingAction or showing a
        // prompt.
        if (NetworkChecker.hasOverlayPermission(this)) {
            return;
        }

        pendingAction = action;
        // Shows the prompt and requests overlay access together; the outcome comes back through
        // onPromptResult and onResume.
        PromptManager.getInstance(this).prompt(PromptManager.REQUEST_OVERLAY, this);
        NetworkChecker.requestOverlay(this);
    }

    private boolean needsNotificationPermission() {
        return !NotificationUtils.isEnabled(this) && FakeStatusChecker.isGranted(this) && NetworkChecker.hasOverlayPermission(this);
    }

    private void showHelpDialog() {
        HelpDialog dialog = new HelpDialog(this);
        dialog.show();
    }

    private void restartActivity() {
        Intent intent = new Intent(this, getClass());
        // Brings this activity class back to the top of the task and closes anything stacked above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

}
