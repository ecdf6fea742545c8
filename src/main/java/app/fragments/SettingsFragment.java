/*
 * Settings screen that binds the setting rows and wires each one to a dialog, an activity launch
 * or a value stored in AutoPlaySettings. onViewCreated sets visibility from sync availability,
 * from config and from the fromSetting argument. It also fills the concurrent and max-count
 * descriptions and ties a volume SeekBar to the stored volume. onResume refreshes the quality
 * descriptions and the backup section. Picker dialogs store a choice and then reread it to update
 * the row text. The account row opens the account screen when logged in and otherwise starts a
 * login through the account service.
 */
package app.fragments;

import avatar.DefaultAvatarProvider;

import app.dialog2.ChoiceOptionDialog;
import app.dialog2.OptionChoiceDialog;
import app.ui.dialog.FormatPickerDialog;
import app.ui.dialog.QualityPickerDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import app.base.LazyLoadFragment;

import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;
import com.galvalia.music.base.util.ConfigFlags;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.music.ui.DownloadSettingActivity;
import com.torlabex.music.ui.MusicBackupRestoreActivity;
import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.SettingItemView;

import toast.ToastUtils;

import app.res.AppArrays;
import app.res.AppIds;
import app.res.AppLayouts;
import app.res.AppStrings;

public class SettingsFragment extends LazyLoadFragment {
    private SettingItemView audioQualityItem;
    private SettingItemView videoQualityItem;
    private SettingItemView concurrentDownloadItem;
    private SettingItemView maxCountItem;
    private SeekBar volumeSeekBar;
    private View accountSection;
    private SettingItemView smartDownloadItem;
    private SettingItemView syncItem;
    private View syncSection;
    private View backupSection;
    /**
     * Hidden together with extraGroup when the fragment is opened with the fromSetting argument.
     */
    private ViewGroup supportGroup;
    private ViewGroup extraGroup;

    public SettingsFragment() {
    }

    //handle content view
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.settingsLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);

        // The sync row and its section share one check, so they show or hide together.
        boolean hasSync = StringHelper.isSyncAvailable(getContext());
        syncItem.setVisibility(hasSync ? View.VISIBLE : View.GONE);
        syncSection.setVisibility(hasSync ? View.VISIBLE : View.GONE);

        // The concurrent row shows getQualityValue and the max-count row shows getFormatValue; the
        // same strings are rebuilt when their dialogs close.
        concurrentDownloadItem.setDescription(getString(AppStrings.concurrentCountText, AutoPlaySettings.getQualityValue()));
        maxCountItem.setDescription(getString(AppStrings.maxCountText, String.valueOf(AutoPlaySettings.getFormatValue())));
        smartDownloadItem.setVisibility(Framework.getConfig().supportSmartDownload() ? View.VISIBLE : View.GONE);

        // Range 0 to 12; the progress is set before the listener is attached, so loading the
        // stored volume does not write it back.
        volumeSeekBar.setMax(12);
        volumeSeekBar.setProgress(AutoPlaySettings.getVolume());
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so every progress change after this point is stored at
                // once.
                AutoPlaySettings.setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The toast shows the final value only when it is above 0; releasing at 7 shows
                // "7", and releasing at 0 shows nothing.
                if (seekBar.getProgress() > 0) {
                    ToastUtils.makeText(Framework.getContext(), String.valueOf(seekBar.getProgress())).show();
                }
            }
        });
        // A missing fromSetting key reads as false, which leaves both groups visible.
        if (getArguments() != null && getArguments().getBoolean("fromSetting")) {
            supportGroup.setVisibility(View.GONE);
            extraGroup.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        audioQualityItem = view.findViewById(AppIds.audioQualityId);
        videoQualityItem = view.findViewById(AppIds.videoQualityId);
        concurrentDownloadItem = view.findViewById(AppIds.concurrentId);
        maxCountItem = view.findViewById(AppIds.maxCountId);
        volumeSeekBar = view.findViewById(AppIds.volumeSeekBarId);
        accountSection = view.findViewById(AppIds.accountId);
        smartDownloadItem = view.findViewById(AppIds.downloadSettingId);
        syncItem = view.findViewById(AppIds.syncItemId);
        syncSection = view.findViewById(AppIds.syncSectionId);
        backupSection = view.findViewById(AppIds.backupSectionId);
        supportGroup = view.findViewById(AppIds.supportGroupId);
        extraGroup = view.findViewById(AppIds.extraGroupId);
        // Several of these share ids with the fields above (syncItemId, maxCountId, accountId,
        // downloadSettingId), so those pairs point at the same view.
        backupRestoreView = view.findViewById(AppIds.backupRestoreId);
        addWidgetView = view.findViewById(AppIds.syncItemId);
        maxCountView = view.findViewById(AppIds.maxCountId);
        accountItem = view.findViewById(AppIds.accountId);
        lyricSettingView = view.findViewById(AppIds.lyricSettingId);
        feedbackView = view.findViewById(AppIds.feedbackId);
        aboutView = view.findViewById(AppIds.aboutId);
        downloadSettingItem = view.findViewById(AppIds.downloadSettingId);

        backupRestoreView.setOnClickListener(v -> onBackupClick(v));
        addWidgetView.setOnClickListener(v -> onAddWidgetClick(v));
        concurrentDownloadItem.setOnClickListener(v -> onConcurrentClick(v));
        maxCountView.setOnClickListener(v -> onMaxCountClick(v));
        accountItem.setOnClickListener(v -> onAccountClick(v));
        videoQualityItem.setOnClickListener(v -> onVideoQualityClick(v));
        audioQualityItem.setOnClickListener(v -> onAudioQualityClick(v));
        lyricSettingView.setOnClickListener(v -> onLyricSettingClick(v));
        feedbackView.setOnClickListener(v -> onFeedbackClick(v));
        downloadSettingItem.setOnClickListener(v -> onDownloadSettingClick(v));
    }

    private void onAccountClick(View v) {
        openAccountOrLogin();
    }

    /**
     * The value is reread on every dismiss, whether or not it changed, so both cancelling and
     * confirming refresh the text.
     */
    private void onConcurrentDismiss(DialogInterface dialog) {
        concurrentDownloadItem.setDescription(getString(AppStrings.concurrentCountText, AutoPlaySettings.getQualityValue()));
    }

    private void onMaxCountDismiss(DialogInterface dialog) {
        maxCountItem.setDescription(getString(AppStrings.maxCountText, String.valueOf(AutoPlaySettings.getFormatValue())));
    }

    /**
     * Maps the stored quality to its position in qualityValues, which indexes qualityLabels; with
     * values {10, 20, 30}, a stored 30 gives 2 and a stored 15 falls back to 1.
     */
    private int audioQualityIndex() {
        int value = AutoPlaySettings.getAudioQuality();
        int[] values = getContext().getResources().getIntArray(AppArrays.qualityValues);
        for (int i = 0; i < values.length; ++i) {
            if (value == values[i]) return i;
        }
        // The fallback needs qualityLabels to hold at least two entries.
        return 1;
    }

    /**
     * Same lookup as audioQualityIndex, applied to the stored video value with the same arrays.
     */
    private int videoQualityIndex() {
        int value = AutoPlaySettings.getVideoQuality();
        int[] values = getContext().getResources().getIntArray(AppArrays.qualityValues);
        for (int i = 0; i < values.length; ++i) {
            if (value == values[i]) return i;
        }
        return 1;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, so both quality rows match the values stored at that moment.
        String[] qualities = getResources().getStringArray(AppArrays.qualityLabels);
        videoQualityItem.setDescription(qualities[videoQualityIndex()]);
        audioQualityItem.setDescription(qualities[audioQualityIndex()]);
        // The backup section shows only when no backup account id exists and ConfigFlags.enabled
        // is true.
        backupSection.setVisibility(!MBackupRestoreHelper.hasAccountId() && ConfigFlags.enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Static, so the method reference passed to login keeps no reference to this fragment.
     */
    private static void onLoginSuccess() {
        SLogger.d("Login success");
    }

    private void onAudioQualityPicked(Pair<String, Integer> choice) {
        // choice.second is what gets stored; the label is then found from the stored value and not
        // from choice.first.
        AutoPlaySettings.setAudioQuality(choice.second);
        String[] qualities = getResources().getStringArray(AppArrays.qualityLabels);
        String description = qualities[audioQualityIndex()];
        audioQualityItem.setDescription(description);
        ToastUtils.makeText(Framework.getContext(), AppStrings.savedMessage).show();
    }

    private void onVideoQualityPicked(Pair<String, Integer> choice) {
        // Same flow as onAudioQualityPicked, for the video setting.
        AutoPlaySettings.setVideoQuality(choice.second);
        String[] qualities = getResources().getStringArray(AppArrays.qualityLabels);
        String description = qualities[videoQualityIndex()];
        videoQualityItem.setDescription(description);
        ToastUtils.makeText(Framework.getContext(), AppStrings.savedMessage).show();
    }

    private void onVideoQualityClick(View v) {
        showVideoQualityDialog();
    }

    private void onAudioQualityClick(View v) {
        showAudioQualityDialog();
    }

    private void onLyricSettingClick(View v) {
        openLyricSettings();
    }

    private void onFeedbackClick(View v) {
        openFeedback();
    }

    private void onDownloadSettingClick(View v) {
        openDownloadSettings();
    }

    private void onBackupClick(View v) {
        openBackupRestore();
    }

    private void onAddWidgetClick(View v) {
        addHomeWidget();
    }

    private void onConcurrentClick(View v) {
        showConcurrentDialog();
    }

    private void onMaxCountClick(View v) {
        showMaxCountDialog();
    }

    /**
     * Passes this fragment's context to the static overload.
     */
    private void addHomeWidget() {
        addHomeWidget(getContext());
    }

    private void openBackupRestore() {
        Intent intent = new Intent(getContext(), MusicBackupRestoreActivity.class);
        startActivity(intent);
    }

    private void showConcurrentDialog() {
        QualityPickerDialog dialog = new QualityPickerDialog(getContext());
        // The row text is updated on dismiss, not through a selection callback.
        dialog.setOnDismissListener(this::onConcurrentDismiss);
        dialog.show();
    }

    private void openDownloadSettings() {
        Intent intent = new Intent(getContext(), DownloadSettingActivity.class);
        startActivity(intent);
    }

    private void showMaxCountDialog() {
        FormatPickerDialog dialog = new FormatPickerDialog(getContext());
        dialog.setOnDismissListener(this::onMaxCountDismiss);
        dialog.show();
    }

    private void openAccountOrLogin() {
        // When logged in, it opens the account screen through an implicit intent limited to this
        // app's package. Otherwise it starts a login and only logs on success, leaving the screen
        // unchanged.
        if (DefaultAvatarProvider.getInstance().isLoggedIn()) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getAccountAction());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(getContext().getPackageName());
            startActivity(intent);
        } else {
            // A successful login only writes a log line; the rows on this screen are not
            // refreshed.
            Framework.getAccountService().login(SettingsFragment::onLoginSuccess);
        }
    }

    private void openLyricSettings() {
        Intent intent = new Intent(getContext(), LyricSettingActivity.class);
        startActivity(intent);
    }

    private void showAudioQualityDialog() {
        OptionChoiceDialog dialog = new OptionChoiceDialog(getContext());
        dialog.setSelectionListener(this::onAudioQualityPicked);
        dialog.show();
    }

    private void showVideoQualityDialog() {
        ChoiceOptionDialog dialog = new ChoiceOptionDialog(getContext());
        dialog.setSelectionListener(this::onVideoQualityPicked);
        dialog.show();
    }

    private void openFeedback() {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getFeedbackAction());
        // setPackage keeps the feedback intent inside this app's own package.
        intent.setPackage(getContext().getPackageName());
        startActivity(intent);
    }

    /**
     * Public and static, so callers without this fragment can use it; no package is set, so any
     * activity matching this action and the default category can receive it.
     */
    public static void addHomeWidget(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.galvalia.action.music.addWidget");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ThreadUtils.startActivitySafely(context, intent);
    }

    /**
     * Assigned in bindViews, although they are declared here after the methods.
     */
    private View backupRestoreView;
    private View addWidgetView;
    private View maxCountView;
    private View accountItem;
    private View lyricSettingView;
    private View feedbackView;
    private View aboutView;
    private View downloadSettingItem;
}
