/*
 * Hosts a settings screen whose fragment is picked by a config flag, plus a toolbar menu with
 * about, share and review entries. The fragment is added only when there is no saved state,
 * because after re-creation the fragment manager restores it, and a second add would draw over it.
 */
package com.elrelor.ui;

import com.elrelor.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.ui.ShareAppActivity;
import com.torlabex.whatsapp.sticker.util.ReviewHelper;

import app.fragment.SettingsFragment;
import app.fragment.ProSettingsFragment;

import app.base.ToolbarBaseActivity;
import dialog.AboutDialog;

/**
 * 设置
 */
public class SettingActivity extends ToolbarBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tran = fm.beginTransaction();
            tran.add(R.id.content_container, createContentFragment());
            tran.commit();
        }

        setTitleRes(R.string.settings);
    }

    /**
     * isFakeStatus() true selects SettingsFragment, otherwise ProSettingsFragment. The choice is
     * made when the activity is created without saved state.
     */
    private Fragment createContentFragment() {
        if (Framework.getConfig().isFakeStatus()) {
            return new SettingsFragment();
        } else {
            return new ProSettingsFragment();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_about) {
            showAboutDialog();
        } else if (item.getItemId() == R.id.menu_share) {
            shareApp();
        } else if (item.getItemId() == R.id.menu_open_review) {
            openAppDetails();
        }
        // Returns true for every item, including ids not matched above, so no menu selection is
        // passed on to super.
        return true;
    }

    @Override
    public boolean showsHomeAsUp() {
        return false;
    }

    private void openAppDetails() {
        // The review screen is opened through ReviewHelper, with this activity as its context.
        ReviewHelper.startReviewActivity(this);
    }

    private void shareApp() {
        Intent intent = new Intent(this, ShareAppActivity.class);
        // The text to share is built by MusicUtils from the recommend_emusic string, and
        // ShareAppActivity receives it in the "shareText" extra.
        intent.putExtra("shareText", MusicUtils.getShareText(getContext(), R.string.recommend_emusic));
        startActivity(intent);
    }

    private void showAboutDialog() {
        new AboutDialog(this).show();
    }

}
