/*
 * Hosts one child fragment in the player's related tab, chosen by the item MediaPlayer is
 * currently playing. Podcasts get the podcast fragment. Other items get the artist photos fragment
 * when the music library is not supported, and the related-music fragment otherwise.
 * resolveShowMode and pickFragment apply the same rules, and showMode remembers the mode last
 * shown. This lets onInit either swap the child or just forward onInit to it.
 */
package com.galvalia.app.youtube.music.ui;

import com.elrelor.R;

import app.player.fragment.AbstractPlayerFragment;
import app.player.fragment.SongArtistFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

public class YTMRelateTabFragment extends AbstractPlayerFragment {
    private RelatedFragment musicFragment;
    private SongArtistFragment photosFragment;
    private Fragment podcastFragment;

    /**
     * Mirrors the three fragments pickFragment can return, so a mode change means the child must
     * be replaced.
     */
    private enum ShowMode { MUSIC, PODCAST, PHOTOS }

    private ShowMode showMode;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ytm_relate_tab, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All three children are created here, once per view, before the first refresh; onInit
        // treats a null musicFragment as not yet created.
        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        musicFragment = new RelatedFragment();
        podcastFragment = PlayerFragmentHolder.getYtmRelatedPodcastFragment();
        photosFragment = new SongArtistFragment();
        refreshFor(item);
    }

    private void refreshFor(MusicItemInfo item) {
        // The mode is recorded before the transaction runs, so an onInit arriving in between does
        // not queue a second swap.
        showMode = resolveShowMode(item);
        ThreadUtils.runOnUiThread(() -> showFragment(item));
    }

    private void showFragment(MusicItemInfo item) {
        // On failure showMode is cleared, so the next onInit requests the mode again.
        try {
            Fragment fragment = pickFragment(item);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.container_view, fragment);
            transaction.commit();
        } catch (Throwable e) {
            showMode = null;
        }
    }

    private Fragment pickFragment(MusicItemInfo item) {
        if (isPhotoMode(item)) {
            return photosFragment;
        }

        if (item != null && item.isPodcast) {
            return podcastFragment;
        }

        return musicFragment;
    }

    private ShowMode resolveShowMode(MusicItemInfo item) {
        if (isPhotoMode(item)) {
            return ShowMode.PHOTOS;
        }
        // A null item falls through to MUSIC, the same default pickFragment uses.
        return (item != null && item.isPodcast) ? ShowMode.PODCAST : ShowMode.MUSIC;
    }

    private boolean isPhotoMode(MusicItemInfo item) {
        return item != null && !item.isPodcast && !Framework.getConfig().supportMusicLibrary();
    }

    @Override
    public void onInit() {
        // Called before onViewCreated there are no children to show or forward to.
        if (musicFragment == null) {
            return;
        }

        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (showMode != resolveShowMode(item)) {
            refreshFor(item);
        } else {
            // Same mode: the existing child is kept and only re-initialised; the podcast fragment
            // is forwarded only when it is an AbstractPlayerFragment.
            Fragment fragment = pickFragment(item);
            if (fragment instanceof AbstractPlayerFragment) {
                ((AbstractPlayerFragment) fragment).onInit();
            }
        }
    }
}
