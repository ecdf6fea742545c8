/*
 * Imports a playlist either from a pasted link or from an installed source app. The link path
 * takes the input text, pulls out its first http or https URL, checks it, and starts an activity
 * for the playlist import action inside this package. The app path shows the icon of the first
 * installed source app; tapping it runs ImportHelper on a background task behind a loading dialog,
 * which is dismissed with a success toast on the UI thread. The toolbar menu opens a version
 * dialog, and the config decides which of two status panels is visible.
 */
package com.galvalia.music.base.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvalia.music.base.util.ImportHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dialog2.VersionInfoDialog;
import app.engine.LinuxEnvironment;
import app.resources.LayoutIds;
import resources.MenuIds;
import app.resources.StringIds;
import resources.ViewIds;

import guide.BaseGuideActivity;

import dialog.LoadingDialog;

import toast.ToastUtils;

public class ImportPlaylistActivity extends BaseGuideActivity {

    private TextView urlInput;
    private View fakeStatusPanel;
    private View normalStatusPanel;
    private ImageView appIcon;
    private View importButton;
    private View pasteButton;
    private View tutorialButton;
    private View feedbackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.importPlaylistLayout);
        initViews();
        setTitleText("");
        getToolbar().setElevation(0);
        // Exactly one of the two panels is visible, chosen by the fake-status flag.
        fakeStatusPanel.setVisibility(Framework.getConfig().isFakeStatus() ? View.VISIBLE : View.GONE);
        normalStatusPanel.setVisibility(Framework.getConfig().isFakeStatus() ? View.GONE : View.VISIBLE);
        showSourceAppIcon();
    }

    private void initViews() {
        urlInput = findViewById(ViewIds.linkInput);
        fakeStatusPanel = findViewById(ViewIds.fakeStatusPanel);
        normalStatusPanel = findViewById(ViewIds.normalStatusPanel);
        appIcon = findViewById(ViewIds.sourceAppIcon);
        importButton = findViewById(ViewIds.actionBtn);
        pasteButton = findViewById(ViewIds.pasteBtn);
        tutorialButton = findViewById(ViewIds.tutorialBtn);
        feedbackButton = findViewById(ViewIds.feedbackBtn);
        importButton.setOnClickListener(this::onImportClick);
        pasteButton.setOnClickListener(this::onPasteClick);
        tutorialButton.setOnClickListener(this::onTutorialClick);
        feedbackButton.setOnClickListener(this::onFeedbackClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.importMenu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the version dialog; the selected item is not checked.
        new VersionInfoDialog(this).show();
        return true;
    }

    private void startImport(String pkg) {
        LoadingDialog dialog = new LoadingDialog(this);
        dialog.show();
        // The dialog is shown before the task starts, and importInBackground dismisses it once the
        // import returns.
        TaskExecutor.execute(() -> importInBackground(pkg, dialog));
    }

    private void showSourceAppIcon() {
        List<String> sourceApps = StringHelper.getInstalledSourceApps(this);
        if (CollectionUtils.isEmpty(sourceApps)) {
            return;
        }
        // Only the first listed source app is offered.
        String packageName = sourceApps.get(0);
        if (!ThreadUtils.isAppInstalled(this, packageName)) {
            return;
        }
        appIcon.setVisibility(View.VISIBLE);
        // If the app info cannot be read, the icon stays visible with its layout image, and
        // tapping it still starts the import.
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo packageInfo = packageManager.getApplicationInfo(packageName, 0);
            Drawable icon = packageManager.getApplicationIcon(packageInfo);
            appIcon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        appIcon.setOnClickListener(view -> onAppIconClick(packageName, view));
    }

    private void onImportClick(View view) {
        importPlaylist();
    }

    private void onPasteClick(View view) {
        pasteFromClipboard();
    }

    private void onTutorialClick(View view) {
        openTutorial();
    }

    private void onFeedbackClick(View view) {
        openFeedback();
    }

    /**
     * Uses the application context from Framework rather than this activity.
     */
    private static void dismissAndShowDone(LoadingDialog dialog) {
        dialog.dismiss();
        ToastUtils.makeText(Framework.getContext(), StringIds.importSuccess).show();
    }

    private static void importInBackground(String pkg, LoadingDialog dialog) {
        // Runs on the executor thread; the UI work is posted back afterwards.
        ImportHelper.importFromApp(Framework.getContext(), pkg);
        ThreadUtils.runOnUiThread(() -> dismissAndShowDone(dialog));
    }

    private void onAppIconClick(String pkg, View view) {
        startImport(pkg);
    }

    private void importPlaylist() {
        String link = urlInput.getText().toString();
        // Empty input, input without a recognizable URL, and a URL without playlist while
        // LinuxEnvironment is not ready all end with the same invalid-link toast.
        if (TextUtils.isEmpty(link)) {
            ToastUtils.error(Framework.getContext(), StringIds.invalidLink).show();
            return;
        }
        String url = extractUrl(link);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.error(Framework.getContext(), StringIds.invalidLink).show();
            return;
        }
        // Until LinuxEnvironment is ready, only URLs containing playlist are accepted; once it is
        // ready, any extracted URL passes.
        if (!LinuxEnvironment.isReady() && !url.contains("playlist")) {
            ToastUtils.error(Framework.getContext(), StringIds.invalidLink).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getPlaylistImportAction());
        intent.putExtra("url", url);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Setting the package keeps the import action resolved within this app.
        intent.setPackage(Framework.getContext().getPackageName());
        startActivity(intent);
        // Only the site name derived from the URL is logged.
        SLogger.du("import playlist", "host", DownloadUtils.getSiteName(url));
    }

    private void pasteFromClipboard() {
        String text = ClipboardHelper.getInstance(Framework.getContext()).getText();
        // An empty clipboard leaves the current input untouched.
        if (TextUtils.isEmpty(text)) {
            ToastUtils.error(Framework.getContext(), StringIds.clipboardEmpty).show();
            return;
        }
        urlInput.setText(text);
    }

    private void openTutorial() {
        ImportHelper.openTutorial(this);
    }

    private void openFeedback() {
        ImportHelper.openFeedback(this);
    }

    private String extractUrl(String text) {
        // Matches a scheme, then either a dotted host ending in 2 to 6 letters or a dotted IPv4
        // address, then optional ports and an optional path. The path class includes the range
        // from slash to tilde, which covers query characters such as ? and = but not spaces. find
        // takes the first match only, so text before the scheme is dropped and the match stops at
        // a space.
        String regex = "((http|https)://)(([a-zA-Z0-9\\._-]+\\.[a-zA-Z]{2,6})|([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}))(:[0-9]{1,4})*(/[a-zA-Z0-9\\&%_\\./-~-]*)?";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group();
        }
        // A null result makes importPlaylist show the invalid-link toast.
        return null;
    }
}
