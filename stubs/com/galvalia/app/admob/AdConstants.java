/*
 * Stand-in for the app's AdMob layer (ads are not rebuilt): the ad slots and switches that the
 * code names. No ad is loaded anywhere.
 */
package com.galvalia.app.admob;

public final class AdConstants {
    /** The splash screen shows no app-open ad on the first start. */
    public static final boolean NO_SHOW_AD_WHEN_FIRST_START = true;

    private AdConstants() {
    }

    /** Ad slots with the keys that IAdmobService.getAdUnitId maps to unit ids. */
    public enum AdUnit {
        PAGE_BANNER_NORMAL(1),
        YT_DETAIL_TOP(2),
        LIST_YT_PLAY(4),
        LIST_YT_SEARCH(10),
        LIST_YT_TRENDING(12),
        YT_PLAY_INTER(16),
        PLAY_COMPLETED_INTER(18),
        APP_ON(100),
        DOWNLOAD_REWARD(107),
        MUSIC_CORE_REWARD(17);

        public final int key;

        AdUnit(int key) {
            this.key = key;
        }

        /** The slot's name, e.g. "LIST_YT_PLAY". */
        public String getName() {
            return name();
        }

        /** The slot with the given key, or null. */
        public static AdUnit valueOf(int key) {
            for (AdUnit unit : values()) {
                if (unit.key == key) {
                    return unit;
                }
            }
            return null;
        }
    }
}
