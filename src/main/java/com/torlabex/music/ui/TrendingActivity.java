/*
 * Trending screen that adds a CategoryHomeFragment on first creation and drives a two-action menu.
 * onPrepareOptionsMenu shows action_ytm only while YTMApiParams reports it is available. Selecting
 * that item launches an implicit intent built from BaseConstants.getMainAction() and limited to
 * this app's package. action_import_playlist opens ImportPlaylistActivity.
 */
package com.torlabex.music.ui;

import app.player.fragment.CategoryHomeFragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.ToolbarBaseActivity;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.ui.ImportPlaylistActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;

public class TrendingActivity extends ToolbarBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_trending);
        setTitle(AppStrings.trending);

        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            CategoryHomeFragment fragment = new CategoryHomeFragment();
            transaction.add(AppIds.fragment_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.menu_trending, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // These are two separate checks rather than an else chain. Ids matching neither fall
        // through both, yet true is still returned, so the event counts as consumed.
        if (item.getItemId() == AppIds.action_ytm) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMainAction());
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Setting the package keeps resolution among this app's own activities, so the action
            // string cannot open a screen in another app.
            intent.setPackage(Framework.getContext().getPackageName());
            startActivity(intent);
        }
        // ImportPlaylistActivity is opened with an explicit intent and no extras.
        if (item.getItemId() == AppIds.action_import_playlist) {
            startActivity(new Intent(this, ImportPlaylistActivity.class));
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // This relies on menu_trending containing action_ytm. Visibility is recomputed every time
        // the menu is prepared, so a change in availability shows up the next time the menu is
        // redrawn.
        MenuItem item = menu.findItem(AppIds.action_ytm);
        item.setVisible(YTMApiParams.get().isAvailable());
        return super.onPrepareOptionsMenu(menu);
    }
}
