/*
 * A static registry that hands out fragments supplied by two providers installed at runtime
 * through the setters. The player getters throw a RuntimeException when no player provider is set,
 * so setPlayerFragmentProvider must be called before any of them. The tab getters instead log a
 * warning and return null, so their callers must check for null. Each getter forwards to the
 * provider on every call, so the provider decides whether a fresh or a reused fragment comes back.
 */
package com.galvalia.music.base.util;

import androidx.fragment.app.Fragment;

import com.dalmelia.lib.logger.SLogger;

public abstract class PlayerFragmentHolder {
    /**
     * Both providers are plain static fields with no synchronization. Setting a provider again
     * replaces the previous one, and setting null restores the throwing or null-returning
     * behavior.
     */
    private static PlayerFragmentProvider playerFragmentProvider;
    private static TabFragmentProvider tabFragmentProvider;

    public static Fragment getPlayFragment() {
        if (playerFragmentProvider != null) {
            return playerFragmentProvider.getPlayFragment();
        }
        throw new RuntimeException("play fragment not set");
    }

    public static Fragment getOutVideoFragment() {
        if (playerFragmentProvider != null) {
            return playerFragmentProvider.getOutVideoFragment();
        }
        throw new RuntimeException("out video fragment must be set");
    }

    public static Fragment getPlayOutFragment() {
        if (playerFragmentProvider != null) {
            return playerFragmentProvider.getPlayOutFragment();
        }
        throw new RuntimeException("play out fragment not set");
    }

    public static Fragment getMiniPlayFragment() {
        if (playerFragmentProvider != null) {
            return playerFragmentProvider.getMiniPlayFragment();
        }
        throw new RuntimeException("play fragment not set");
    }

    public static Fragment getVideoFragment() {
        if (playerFragmentProvider != null) {
            return playerFragmentProvider.getVideoFragment();
        }
        throw new RuntimeException("video fragment must be set");
    }

    public static Fragment getVideoListFragment() {
        if (playerFragmentProvider != null) {
            return playerFragmentProvider.getVideoListFragment();
        }
        throw new RuntimeException("video fragment must be set");
    }

    public static Fragment getStationTabFragment() {
        if (tabFragmentProvider != null) {
            return tabFragmentProvider.getStationTabFragment();
        } else {
            SLogger.w("StationTabFragment not set");
            return null;
        }
    }

    public static Fragment getYtmPlaylistDetailFragment() {
        if (tabFragmentProvider != null) {
            return tabFragmentProvider.getYtmPlaylistDetailFragment();
        } else {
            SLogger.w("YTMPDetailFragment not set");
            return null;
        }
    }

    public static Fragment getYtmRelatedPodcastFragment() {
        if (tabFragmentProvider != null) {
            return tabFragmentProvider.getYtmRelatedPodcastFragment();
        } else {
            SLogger.w("YTMRelatePodcastFragment not set");
            return null;
        }
    }

    public static void setPlayerFragmentProvider(PlayerFragmentProvider provider) {
        playerFragmentProvider = provider;
    }

    public static void setTabFragmentProvider(TabFragmentProvider provider) {
        tabFragmentProvider = provider;
    }

    /**
     * Installed with setPlayerFragmentProvider; each method here backs one of the throwing getters
     * above.
     */
    public interface PlayerFragmentProvider {
        Fragment getVideoListFragment();

        Fragment getVideoFragment();

        Fragment getPlayFragment();

        Fragment getMiniPlayFragment();

        Fragment getPlayOutFragment();

        Fragment getOutVideoFragment();
    }

    /**
     * Installed with setTabFragmentProvider. Its fragments are optional: the holder's getters
     * return null when no provider is set.
     */
    public interface TabFragmentProvider {
        Fragment getStationTabFragment();

        Fragment getYtmPlaylistDetailFragment();

        Fragment getYtmRelatedPodcastFragment();
    }
}
