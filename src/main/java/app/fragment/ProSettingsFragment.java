/*
 * Shows the settings screen for the pro layout, including download quality and cache format rows
 * whose summaries come from AutoPlaySettings. onViewCreated binds every row to a click handler and
 * fills the two summaries. Each handler either starts a screen or opens a picker dialog. A
 * picker's dismiss listener re-reads its value into the row, and onResume refreshes the pro badge.
 */
package app.fragment;

import com.elrelor.R;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.ui.LyricSettingActivity;
import com.galvalia.music.widget.ui.AddWidgetGuideActivity;
import com.elrelor.ui.AboutActivity;
import com.elrelor.ui.LanguageActivity;
import com.torlabex.download.engine.util.AutoPlaySettings;
import com.torlabex.music.ui.MusicBackupRestoreActivity;
import com.torlabex.music.ui.MusicSettingActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.widget.SettingItemView;
import com.dalmelia.library.base.update.MarketUtils;

import app.ui.dialog.FormatPickerDialog;
import app.ui.dialog.QualityPickerDialog;

import app.dialogs.RateHelper;

import app.base.LazyLoadFragment;

public class ProSettingsFragment extends LazyLoadFragment {
    private TextView privacyLink;
    private TextView proBadge;
    private View cacheView;
    private View musicSettingItem;
    private View rateItem;
    private View feedbackItem;
    private View languageItem;
    private View widgetItem;
    private View aboutItem;
    private View backupItem;
    /**
     * Row for the download quality; its summary is formatted from
     * AutoPlaySettings.getQualityValue.
     */
    private SettingItemView storageItem;
    /**
     * Row for the cache format; its summary is formatted from AutoPlaySettings.getFormatValue.
     */
    private SettingItemView cacheSettingItem;
    private TextView proBadgeView;
    private View lyricItem;

    private void bindViews(View view) {
        privacyLink = view.findViewById(R.id.privacy_link);
        proBadge = view.findViewById(R.id.pro_background);
        proBadgeView = view.findViewById(R.id.pro_badge);
        storageItem = view.findViewById(R.id.downloaded_setting_item);
        cacheSettingItem = view.findViewById(R.id.cache_setting_item);
        // Found by the same id as cacheSettingItem, so it is the same row, held as a plain View
        // for the click listener.
        cacheView = view.findViewById(R.id.cache_setting_item);
        aboutItem = view.findViewById(R.id.about_item);
        musicSettingItem = view.findViewById(R.id.music_setting_item);
        languageItem = view.findViewById(R.id.language_item);
        backupItem = view.findViewById(R.id.backup_item);
        rateItem = view.findViewById(R.id.rate_item);
        feedbackItem = view.findViewById(R.id.feedback_item);
        lyricItem = view.findViewById(R.id.lyric_layout);
        widgetItem = view.findViewById(R.id.widget_layout);

        storageItem.setOnClickListener(this::onStorageClicked);
        cacheView.setOnClickListener(this::onCacheClicked);
        aboutItem.setOnClickListener(this::onAboutClicked);
        musicSettingItem.setOnClickListener(this::onMusicSettingClicked);
        languageItem.setOnClickListener(this::onLanguageClicked);
        privacyLink.setOnClickListener(this::onPrivacyClicked);
        backupItem.setOnClickListener(this::onBackupClicked);
        rateItem.setOnClickListener(this::onRateClicked);
        feedbackItem.setOnClickListener(this::onFeedbackClicked);
        lyricItem.setOnClickListener(this::onLyricClicked);
        widgetItem.setOnClickListener(this::onWidgetClicked);
    }

    protected int layoutId() {
        return R.layout.fragment_pro_settings;
    }

    /**
     * Membership is checked against the application context from Framework, not this fragment's
     * context.
     */
    private boolean isPro() {
        return MarketUtils.isPro(Framework.getContext());
    }

    /**
     * Called on every resume, so any change in membership shows by the next resume.
     */
    private void refreshProBadge() {
        proBadgeView.setVisibility(isPro() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshProBadge();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // The summaries are filled here and again when their picker closes; onResume does not
        // refresh them.
        storageItem.setDescription(getString(R.string.downloaded_playlist_potential_title, AutoPlaySettings.getQualityValue()));
        cacheSettingItem.setDescription(getString(R.string.settings_cache_summary, String.valueOf(AutoPlaySettings.getFormatValue())));
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.getPaint().setAntiAlias(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
    }

    private void onFeedbackClicked(View view) {
        openFeedback();
    }

    private void onLyricClicked(View view) {
        openLyricSettings();
    }

    private void onWidgetClicked(View view) {
        openWidgetGuide();
    }

    private void onStorageClicked(View view) {
        showStorageDialog();
    }

    private void onCacheClicked(View view) {
        showCacheDialog();
    }

    private void onAboutClicked(View view) {
        openAbout();
    }

    private void onMusicSettingClicked(View view) {
        openMusicSettings();
    }

    private void onLanguageClicked(View view) {
        openLanguage();
    }

    private void onPrivacyClicked(View view) {
        openPrivacyPolicy();
    }

    private void onBackupClicked(View view) {
        openBackup();
    }

    private void onRateClicked(View view) {
        openRate();
    }

    /**
     * Re-reads the quality value after the picker closes, so the summary shows the value stored
     * now.
     */
    private void onStorageDialogDismissed(DialogInterface dialogInterface) {
        storageItem.setDescription(getString(R.string.downloaded_playlist_potential_title, AutoPlaySettings.getQualityValue()));
    }

    /**
     * Same as the quality case, for the cache row and the format value.
     */
    private void onCacheDialogDismissed(DialogInterface dialogInterface) {
        cacheSettingItem.setDescription(getString(R.string.settings_cache_summary, String.valueOf(AutoPlaySettings.getFormatValue())));
    }

    /**
     * Pro users go to MarketUtils.open; everyone else gets the about screen.
     */
    private void openAbout() {
        if (isPro()) {
            MarketUtils.open(getActivity(), true);
        } else {
            Intent intent = new Intent(getContext(), AboutActivity.class);
            getContext().startActivity(intent);
        }
    }

    private void openBackup() {
        Intent intent = new Intent(getContext(), MusicBackupRestoreActivity.class);
        startActivity(intent);
    }

    private void openLanguage() {
        Intent intent = new Intent(getActivity(), LanguageActivity.class);
        startActivity(intent);
    }

    /**
     * The dismiss listener is set before show, so any way of closing the picker updates the row.
     */
    private void showStorageDialog() {
        Dialog downloadQualityDialog = new QualityPickerDialog(getContext());
        downloadQualityDialog.setOnDismissListener(this::onStorageDialogDismissed);
        downloadQualityDialog.show();
    }

    private void showCacheDialog() {
        Dialog cacheQualityDialog = new FormatPickerDialog(getContext());
        cacheQualityDialog.setOnDismissListener(this::onCacheDialogDismissed);
        cacheQualityDialog.show();
    }

    private void openLyricSettings() {
        Intent intent = new Intent(getContext(), LyricSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Opens the web view action with a title and a page bundled in the app's assets, resolved only
     * within this app's package.
     */
    private void openPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getWebViewAction());
        intent.putExtra("title", getString(R.string.privacy_policy));
        intent.putExtra("url", "file:///android_asset/privacy_en.html");
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
    }

    private void openFeedback() {
        Intent intent = new Intent();
        // Feedback uses an action with the default category, resolved only within this app's
        // package.
        intent.setAction(BaseConstants.getFeedbackAction());
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
    }

    private void openRate() {
        RateHelper.show(getContext());
    }

    private void openMusicSettings() {
        Intent intent = new Intent(getContext(), MusicSettingActivity.class);
        // The music settings screen receives fromSetting set to true.
        intent.putExtra("fromSetting", true);
        startActivity(intent);
    }

    private void openWidgetGuide() {
        Intent intent = new Intent(getContext(), AddWidgetGuideActivity.class);
        startActivity(intent);
    }
}
