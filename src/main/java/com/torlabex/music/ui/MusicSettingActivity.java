/*
 * Hosts a SettingsFragment, passing it the launching intent's extras as arguments, under a toolbar
 * with no elevation. The options menu opens the app's settings action; its download-setting item
 * is hidden when the screen was launched with fromSetting true.
 */
package com.torlabex.music.ui;

import app.fragments.SettingsFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.torlabex.whatsapp.sticker.base.BaseConstants;

import app.base.ToolbarBaseActivity;
import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class MusicSettingActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.settingLayout);

        getToolbar().setElevation(0);
        setTitleRes(AppStrings.settingsTitle);

        // The extras are handed over unchanged; they may be null when the intent carried none.
        if (savedInstanceState == null) {
            Fragment fragment = new SettingsFragment();
            Bundle arg = getIntent().getExtras();
            fragment.setArguments(arg);

            FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
            fm.add(AppIds.fragmentContainer, fragment);
            fm.commit();
        }
    }

    /**
     * False when the extra is absent.
     */
    private boolean isFromSettings() {
        return getIntent().getBooleanExtra("fromSetting", false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.settingMenu, menu);
        return true;
    }

    /**
     * Any item starts the settings action, resolved only within this package.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getSettingsAction());
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setPackage(getPackageName());
        startActivity(intent);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-evaluated on every menu preparation from the intent that started this activity.
        menu.findItem(AppIds.downloadSettingMenuItem).setVisible(!isFromSettings());
        return super.onPrepareOptionsMenu(menu);
    }
}
