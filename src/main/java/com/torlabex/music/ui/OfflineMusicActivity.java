/*
 * Hosts a LibraryFragment for downloaded music, passing it the intent extras, and routes each
 * options-menu item to a dialog or another activity. The title depends on the config's fake
 * status. The download-setting, clear and scan items are shown only when smart download is both
 * supported and LinuxEnvironment is ready.
 */
package com.torlabex.music.ui;

import app.fragments.LibraryFragment;

import app.dialog.BatchSelectDialog;

import app.dialog2.SimpleInfoDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.ui.ClearDownloadsActivity;
import com.galvalia.music.base.ui.LibMediaSearchActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import app.engine.LinuxEnvironment;
import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class OfflineMusicActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.libraryLayout);
        // When isFakeStatus is true the generic offline title is used; otherwise the offline-music
        // title is used.
        setTitle(!Framework.getConfig().isFakeStatus() ? AppStrings.offlineMusicTitle : AppStrings.offlineTitle);

        // Only on a fresh start, so a recreated activity keeps the fragment the manager restores.
        if (savedInstanceState == null) {
            Fragment favoriteFragment = new LibraryFragment();
            Bundle arg = getIntent().getExtras();
            favoriteFragment.setArguments(arg);

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppIds.fragmentContainer, favoriteFragment);
            fm.commit();
        }
    }

    @Override
    public boolean shouldShowAd() {
        return false;
    }

    private void openClearDownloads() {
        Intent intent = new Intent(this, ClearDownloadsActivity.class);
        startActivity(intent);
    }

    private void showSortDialog() {
        BatchSelectDialog dialog = new BatchSelectDialog(this);
        dialog.show();
    }

    private void openLibrarySearch() {
        Intent intent = new Intent(getContext(), LibMediaSearchActivity.class);
        startActivity(intent);
    }

    private void openDownloadSettings() {
        Intent intent = new Intent(this, DownloadSettingActivity.class);
        startActivity(intent);
    }

    private void showScanDialog() {
        SimpleInfoDialog dialog = new SimpleInfoDialog(this);
        dialog.show();
    }

    /**
     * Both conditions must hold; it is checked again every time the menu is prepared.
     */
    private boolean isSmartDownloadEnabled() {
        return Framework.getConfig().supportSmartDownload()
                && LinuxEnvironment.isReady();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.offlineMusicMenu, menu);
        return true;
    }

    /**
     * Matches the item id against each known item; unknown ids fall through and still return true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppIds.scanMenuItem) {
            showScanDialog();
        } else if (item.getItemId() == AppIds.searchMenuItem) {
            openLibrarySearch();
        } else if (item.getItemId() == AppIds.clearMenuItem) {
            openClearDownloads();
        } else if (item.getItemId() == AppIds.downloadSettingMenuItem) {
            openDownloadSettings();
        } else if (item.getItemId() == AppIds.sortMenuItem) {
            showSortDialog();
        }
        return true;
    }

    /**
     * Download settings, clear and scan are shown or hidden together; the other items keep the
     * visibility they are inflated with.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(AppIds.downloadSettingMenuItem).setVisible(isSmartDownloadEnabled());
        menu.findItem(AppIds.clearMenuItem).setVisible(isSmartDownloadEnabled());
        menu.findItem(AppIds.scanMenuItem).setVisible(isSmartDownloadEnabled());
        return super.onPrepareOptionsMenu(menu);
    }
}
