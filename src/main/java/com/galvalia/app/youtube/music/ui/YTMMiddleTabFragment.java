/*
 * Middle player tab whose container holds either a podcast fragment or a lyrics fragment,
 * depending on whether the MediaPlayer's current item is a podcast. showMode records the mode last
 * chosen. onInit compares it with the mode for the current item and swaps the child fragment only
 * when they differ. The swap is posted to the UI thread, and a failed commit clears showMode so a
 * later onInit retries. The MediaInfoProvider is only stored and returned here.
 */
package com.galvalia.app.youtube.music.ui;

import app.player.fragment.AbstractPlayerFragment;

import music.LayoutIds;
import music.ResourceIds;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galvalia.music.base.util.PlayerFragmentHolder;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.ThreadUtils;

public class YTMMiddleTabFragment extends AbstractPlayerFragment {

    private Fragment podcastFragment;
    private LyricsFragment lyricsFragment;

    /**
     * Null until the first switch and again after a failed commit; any null differs from both
     * modes, so the next onInit switches.
     */
    private ShowMode showMode;

    private MediaInfoProvider mediaInfoProvider;

    private enum ShowMode {
        LYRICS,
        PODCAST;
    }

    public interface MediaInfoProvider {
        int getMainColor();

        Bitmap getCoverBitmap();
    }

    /**
     * A null item counts as not a podcast, so it gets the lyrics fragment; resolveShowMode applies
     * the same test so the two stay in step.
     */
    private Fragment pickFragment(MusicItemInfo item) {
        return item != null && item.isPodcast ? podcastFragment : lyricsFragment;
    }

    private ShowMode resolveShowMode(MusicItemInfo item) {
        return item != null && item.isPodcast ? ShowMode.PODCAST : ShowMode.LYRICS;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.ytm_middle_tab, container, false);
    }

    public LyricsFragment getLyricsFragment() {
        return lyricsFragment;
    }

    public MediaInfoProvider getMediaInfoProvider() {
        return mediaInfoProvider;
    }

    public void setMediaInfoProvider(MediaInfoProvider mediaInfoProvider) {
        this.mediaInfoProvider = mediaInfoProvider;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The podcast fragment comes from PlayerFragmentHolder, while the lyrics fragment is new
        // each time and gets this fragment's arguments.
        podcastFragment = PlayerFragmentHolder.getYtmPlaylistDetailFragment();
        lyricsFragment = new LyricsFragment();
        lyricsFragment.setArguments(getArguments());

        MusicItemInfo musicItemInfo = MediaPlayer.getInstance().getCurrentItem();
        // With nothing playing, no child is added and showMode stays null, so the next onInit with
        // lyricsFragment set commits one.
        if (musicItemInfo == null) {
            return;
        }

        updateFragment(musicItemInfo);
    }

    private void updateFragment(MusicItemInfo item) {
        // showMode is set before the commit is posted, so further onInit calls before it runs see
        // the new mode and queue no second switch.
        showMode = resolveShowMode(item);
        ThreadUtils.runOnUiThread(() -> {
            switchFragment(item);
        });
    }

    private void switchFragment(MusicItemInfo item) {
        // commit can throw once state has been saved. The error is dropped and showMode is
        // cleared so the next onInit tries the switch again.
        try {
            Fragment fragment = pickFragment(item);
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(ResourceIds.container, fragment);
            ft.commit();
        } catch (Throwable ignore) {
            showMode = null;
        }
    }

    @Override
    public void onInit() {
        // lyricsFragment is only set in onViewCreated; onInit before that does nothing.
        if (lyricsFragment == null) {
            return;
        }

        MusicItemInfo item = MediaPlayer.getInstance().getCurrentItem();
        if (showMode != resolveShowMode(item)) {
            updateFragment(item);
        }
    }
}
