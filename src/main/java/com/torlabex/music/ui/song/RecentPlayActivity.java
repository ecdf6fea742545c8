/*
 * Recent-play screen whose content and actions depend on the mediaType intent extra. When the
 * extra equals 0, onCreate adds a RecentPlayedVideoFragment, and refresh cleans temporary records
 * through MediaRecordDb. Any other value, including the default 2, adds a DownloadLibraryFragment,
 * and refresh calls its onFabClicked. The fragment is stored under the tag recentFragment so
 * refresh can find it again. The privacy item flips MediaPlayer's incognito flag and invalidates
 * the menu so onPrepareOptionsMenu redraws its icon.
 */
package com.torlabex.music.ui.song;

import app.library.ui2.DownloadLibraryFragment;
import app.library.ui2.RecentPlayedVideoFragment;

import app.dialog2.NoticeDialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.base.LazyLoadFragment;
import app.base.ToolbarBaseActivity;

import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.music.ui.MusicAnalyzeActivity;
import com.dalmelia.lib.uitls.SharePreferenceManager;

import res.AppIds;
import res.AppLayouts;
import res.AppMenus;
import res.AppStrings;
import res.DrawableRes;

public class RecentPlayActivity extends ToolbarBaseActivity {

    /**
     * An absent extra defaults to 2, so only an explicit 0 returns true; a value of 1, for
     * example, behaves exactly like 2.
     */
    private boolean isAudioMediaType() {
        return getIntent().getIntExtra("mediaType", 2) == 0;
    }

    private void refreshRecentList() {
        if (isAudioMediaType()) {
            // The second argument 0 is passed as given; this branch does not touch the hosted
            // fragment.
            MediaRecordDb.cleanupTemporaryItems(getContext(), 0);
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // This must match the tag used in onCreate; otherwise findFragmentByTag returns null
            // and refresh does nothing.
            String tag = "recentFragment";
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment instanceof DownloadLibraryFragment) {
                DownloadLibraryFragment libraryFragment = (DownloadLibraryFragment) fragment;
                // The instanceof check also skips this when the fragment is absent or is the other
                // fragment type.
                libraryFragment.onFabClicked();
            }
        }
    }

    private void togglePrivacyMode() {
        boolean privacyMode = MediaPlayer.isIncognito();
        MediaPlayer.setIncognito(!privacyMode);

        // The notice dialog appears on the first toggle only. The guide flag is cleared right
        // after, whichever way the toggle went.
        if (SharePreferenceManager.showGuide("key_privacy_mode", true)) {
            new NoticeDialog(getContext()).show();
            SharePreferenceManager.markGuide("key_privacy_mode", false);
        }
        
        // This makes onPrepareOptionsMenu run again so the icon matches the new incognito state.
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppLayouts.activity_recent_play);
        setTitle(AppStrings.recent_played);

        // On recreation the FragmentManager restores the tagged fragment, so returning early
        // avoids adding it twice.
        if (savedInstanceState != null) return;
        LazyLoadFragment fragment;
        if (isAudioMediaType()) {
            fragment = new RecentPlayedVideoFragment();
        } else {
            fragment = new DownloadLibraryFragment();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = "recentFragment";
        transaction.add(AppIds.fragment_container, fragment, tag);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(AppMenus.menu_recent_play, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppIds.action_analyze) {
            Intent intent = new Intent(this, MusicAnalyzeActivity.class);
            // This collapses mediaType to 0 or 2, so a launch with 1 forwards 2.
            intent.putExtra("mediaType", isAudioMediaType() ? 0 : 2);
            startActivity(intent);
        } else if (item.getItemId() == AppIds.action_refresh) {
            refreshRecentList();
        } else if (item.getItemId() == AppIds.action_privacy_mode) {
            togglePrivacyMode();
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean privacyMode = MediaPlayer.isIncognito();
        MenuItem privacyItem = menu.findItem(AppIds.action_privacy_mode);
        // The icon is read from the player's flag each time the menu is prepared, so it stays
        // correct even if incognito was changed elsewhere.
        privacyItem.setIcon(privacyMode ? DrawableRes.ic_privacy_on : DrawableRes.ic_privacy_off);
        return super.onPrepareOptionsMenu(menu);
    }
}
