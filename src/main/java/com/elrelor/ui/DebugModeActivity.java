/*
 * Shows a debug screen that displays identifiers and config values and lets a tester copy them,
 * flip switches, reset data, clear caches or throw a test crash. onCreate binds every view and its
 * click handler in bindViews, then fills in descriptions and switch states. Each switch gets its
 * change listener after setChecked, so setting the initial state does not run it. The actions call
 * static helpers directly and keep no state in the activity itself.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.torlabex.music.util.CacheUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.DebugFlags;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;

import debug.DebugConfig;
import avatar.DefaultAvatarProvider;
import config.MusixmatchConfig;
import push.PushMessageHandler;
import config.RemoteConfig;
import toast.ToastUtils;
import guide.BaseGuideActivity;

public class DebugModeActivity extends BaseGuideActivity {
    private SettingItemView loggingItem;
    private SettingItemView debugLogSwitch;
    private SettingItemView crashItem;
    private SettingItemView guidItem;
    private SettingItemView tokenItem;
    private SettingItemView secretItem;
    private View crashConfirmView;
    private SettingItemView featureItem;
    private SettingItemView deviceIdItem;
    private SettingItemView ytbSupportSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_mode);
        bindViews();
        setTitleRes(R.string.debug_mode);

        deviceIdItem.setDescription(ThreadUtils.getDeviceId(this));
        loggingItem.setDescription(FeatureSwitchUtils.isEligible() ? "Yes" : "No");
        tokenItem.setDescription(PushMessageHandler.getToken());
        ytbSupportSwitch.setChecked(Framework.getConfig().isYTBDownloadSupport());
        // Toggling this switch runs setLoggingEnabled, which writes both the white-user flag and
        // DebugConfig's debug flag at once.
        ytbSupportSwitch.setOnCheckedChangeListener(DebugModeActivity::setLoggingEnabled);
        // The crash row is visible only when the device id equals the literal "9999m"; on any
        // other device it is GONE, and its throw handler cannot be reached.
        crashItem.setVisibility("9999m".equals(ThreadUtils.getDeviceId(Framework.getContext())) ? View.VISIBLE : View.GONE);
        // The description is the remote config string stored under feature_switch_new and
        // condition_name.
        ytbSupportSwitch.setDescription(RemoteConfig.getString(this, "Unknown", "feature_switch_new", "condition_name"));
        secretItem.setDescription(MusixmatchConfig.getSecret());
        debugLogSwitch.setChecked(DebugFlags.isLoggable());
        debugLogSwitch.setOnCheckedChangeListener(DebugModeActivity::setDebugLogEnabled);
        guidItem.setDescription(DefaultAvatarProvider.getInstance().getGuid());
        // The row that clears the cache is shown only when ThreadUtils.isFeatureVisible returns
        // true.
        featureItem.setVisibility(ThreadUtils.isFeatureVisible(this) ? View.VISIBLE : View.GONE);
    }

    private void bindViews() {
        deviceIdItem = findViewById(R.id.device_id_item);
        loggingItem = findViewById(R.id.logging_item);
        ytbSupportSwitch = findViewById(R.id.ytb_download_request_switch);
        debugLogSwitch = findViewById(R.id.debug_log_switch);
        crashItem = findViewById(R.id.crash_item);
        guidItem = findViewById(R.id.guid_item);
        tokenItem = findViewById(R.id.token_item);
        secretItem = findViewById(R.id.secret_item);
        featureItem = findViewById(R.id.feature_item);

        // This view opens a confirmation dialog; the clearing only happens in confirmCrash, after
        // OK is pressed.
        crashConfirmView = findViewById(R.id.crash_confirm_tv);

        tokenItem.setOnClickListener(this::onTokenClick);
        guidItem.setOnClickListener(this::onGuidClick);
        secretItem.setOnClickListener(this::onSecretClick);
        crashConfirmView.setOnClickListener(this::onCrashConfirmClick);
        crashItem.setOnClickListener(this::onThrowClick);
        featureItem.setOnClickListener(this::onCacheClearClick);
        // Only a long press on the device id row runs resetData; a short tap on that row does
        // nothing.
        deviceIdItem.setOnLongClickListener(this::onResetLongClick);
    }

    private boolean onResetLongClick(View view) {
        resetData();
        return true;
    }

    private void onTokenClick(View view) {
        copyToken();
    }

    private void onGuidClick(View view) {
        copyGuid();
    }

    private void onSecretClick(View view) {
        copySecret();
    }

    private void onCrashConfirmClick(View view) {
        showCrashConfirm();
    }

    private void onThrowClick(View view) {
        throwTestCrash();
    }

    private void onCacheClearClick(View view) {
        clearCache();
    }

    /**
     * Runs from the dialog's OK button. It clears the lyric cache and shows the need_restard
     * toast. Both dialog arguments are ignored.
     */
    private static void confirmCrash(DialogInterface dialogInterface, int which) {
        LyricHelper.clearCache();
        ToastUtils.makeText(Framework.getContext(), R.string.need_restard).show();
    }

    private static void setLoggingEnabled(CompoundButton buttonView, boolean isChecked) {
        FeatureSwitchUtils.setWhiteUser(isChecked);
        DebugConfig.setDebugEnabled(isChecked);
    }

    /**
     * onCreate reads this state back through DebugFlags.isLoggable to set the switch.
     */
    private static void setDebugLogEnabled(CompoundButton buttonView, boolean isChecked) {
        DebugFlags.setForced(isChecked);
    }

    /**
     * Being static, the method reference passed to TaskExecutor holds no reference to the
     * activity.
     */
    private static void clearCacheTask() {
        CacheUtils.clearAll(Framework.getContext());
    }

    private void resetData() {
        FeatureSwitchUtils.enableSuperMode();
        ToastUtils.makeText(this, R.string.reset_success).show();
    }

    private void showCrashConfirm() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.crash_confirmation);
        dialog.setPositiveButton(android.R.string.ok, (dialog1, which) -> confirmCrash(dialog1, which));
        // A null listener means Cancel only dismisses the dialog, which AlertDialog does itself on
        // any button press.
        dialog.setNegativeButton(android.R.string.cancel, null);
        DialogUtils.show(dialog);
    }

    /**
     * Nothing here catches this exception, so it leaves the click handler on the UI thread and
     * reaches the uncaught-exception handler.
     */
    private void throwTestCrash() {
        throw new RuntimeException("This is a test crash");
    }

    /**
     * Each copy method puts one value on the clipboard under its own label and then shows the
     * copied toast.
     */
    private void copyGuid() {
        ClipboardHelper.getInstance(this)
                .copy("guid", DefaultAvatarProvider.getInstance().getGuid());

        ToastUtils.makeText(this, R.string.copied).show();
    }

    private void copySecret() {
        ClipboardHelper.getInstance(this)
                .copy("secret", MusixmatchConfig.getSecret());

        ToastUtils.makeText(this, R.string.copied).show();
    }

    private void copyToken() {
        ClipboardHelper.getInstance(this)
                .copy("token", PushMessageHandler.getToken());
        ToastUtils.makeText(this, R.string.copied).show();
    }

    private void clearCache() {
        // The toast is shown right after the task is handed to TaskExecutor, whether or not the
        // clear has finished yet.
        TaskExecutor.execute(DebugModeActivity::clearCacheTask);
        ToastUtils.makeText(this, R.string.clear_cache_success).show();
    }

}
