/*
 * Shows the settings screen: each row starts another screen or a rating prompt, and a pro badge
 * reflects membership. A receiver registered on the local broadcast manager for the life of the
 * fragment refreshes the badge when membership or purchase data changes. onResume refreshes it as
 * well, so the badge catches up after the app returns. onViewCreated binds the rows and underlines
 * the privacy link.
 */
package app.fragment;

import com.elrelor.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.torlabex.music.ui.MusicBackupRestoreActivity;
import com.torlabex.music.ui.MusicSettingActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.library.base.update.MarketUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.dialogs.RateHelper;

import app.base.LazyLoadFragment;

public class SettingsFragment extends LazyLoadFragment {
    private View lyricItem;
    private TextView privacyLink;
    private View musicSettingItem;
    private View rateItem;
    private View feedbackItem;
    private View languageItem;
    private View widgetItem;
    private View aboutItem;
    private View backupItem;
    private TextView proBadge;
    /**
     * Created and registered in onCreate, unregistered and cleared in onDestroy, so it is active
     * for the whole life of the fragment.
     */
    private MembershipReceiver receiver;

    private void bindViews(View view) {
        privacyLink = view.findViewById(R.id.privacy_link);
        proBadge = view.findViewById(R.id.pro_badge);
        aboutItem = view.findViewById(R.id.about_item);
        musicSettingItem = view.findViewById(R.id.music_setting_item);
        languageItem = view.findViewById(R.id.language_item);
        backupItem = view.findViewById(R.id.backup_item);
        rateItem = view.findViewById(R.id.rate_item);
        feedbackItem = view.findViewById(R.id.feedback_item);
        lyricItem = view.findViewById(R.id.lyric_layout);
        widgetItem = view.findViewById(R.id.widget_layout);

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

    private boolean isPro() {
        return MarketUtils.isPro(Framework.getContext());
    }

    /**
     * Runs on every resume and on every membership or purchase broadcast.
     */
    private void updateProBadge() {
        proBadge.setVisibility(isPro() ? View.VISIBLE : View.GONE);
    }

    protected int layoutId() {
        return R.layout.fragment_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        receiver = new MembershipReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Either action makes the receiver refresh the badge.
        intentFilter.addAction("com.torlabex.action.membership.data.changed");
        intentFilter.addAction("com.torlabex.action.purchase.data.changed");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the same instance that onCreate registered stops the local broadcast
        // manager from holding this fragment after destruction.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
        receiver = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateProBadge();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Underline flag and anti-aliasing are set on the link's paint to draw it as a link.
        privacyLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        privacyLink.getPaint().setAntiAlias(true);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutId(), container, false);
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

    private void onFeedbackClicked(View view) {
        openFeedback();
    }

    private void onLyricClicked(View view) {
        openLyricSettings();
    }

    private void onWidgetClicked(View view) {
        openWidgetGuide();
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

    /**
     * Feedback uses an action with the default category, resolved only within this app's package.
     */
    private void openFeedback() {
        Intent intent = new Intent();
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

    /**
     * Ignores the intent's contents; every received broadcast refreshes the badge.
     */
    private class MembershipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshProBadge(SettingsFragment.this);
        }
    }

    /**
     * Static bridge that lets the inner receiver call the private badge update.
     */
    static void refreshProBadge(SettingsFragment settingsFragment) {
        settingsFragment.updateProBadge();
    }
}
