package com.torlabex.download.engine.model;

import android.text.TextUtils;

/**
 * The quality of one media format: a video height, or an audio bit rate for the audio-only ones.
 */
public enum Resolution {
    AUTO(-1, "Auto", "Auto"),
    UNKNOWN(0, "Unknown", "N/A"),
    AUDIO_48K(48, "48kbps", "48K"),
    AUDIO_128K(128, "128kbps", "128K"),
    AUDIO_160K(160, "160kbps", "160K"),
    AUDIO_320K(320, "320kbps", "320K"),
    P144(144, "144p", "144P"),
    P240(240, "240p", "240P"),
    P360(360, "360p", "360P"),
    P480(480, "480p", "480P"),
    P720(720, "720p", "HD"),
    P1080(1080, "1080p", "FHD"),
    P1440(1440, "1440p", "2K"),
    P2160(2160, "2160p", "4K"),
    P4320(4320, "4320p", "8K");

    private final int value;
    private final String name;
    private final String shortName;

    Resolution(int value, String name, String shortName) {
        this.value = value;
        this.name = name;
        this.shortName = shortName;
    }

    public int getIntValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public boolean isAudioFormat() {
        return this == AUDIO_48K || this == AUDIO_128K || this == AUDIO_160K || this == AUDIO_320K;
    }

    /**
     * The audio format whose value (getIntValue) this is; else the video resolution of the given
     * height: a height between two steps takes the lower one, and one below the smallest step is
     * UNKNOWN.
     */
    public static Resolution parseResolution(int height) {
        for (Resolution r : values()) {
            if (r.isAudioFormat() && r.value == height) {
                return r;
            }
        }
        Resolution ret = UNKNOWN;
        for (Resolution r : values()) {
            if (r.value >= 144 && !r.isAudioFormat() && r.value <= height) {
                ret = r;
            }
        }
        return ret;
    }

    /**
     * Accepts an enum name ("P720"), a display name ("720p", "128kbps") or a plain height ("720").
     */
    public static Resolution parseResolution(String text) {
        if (TextUtils.isEmpty(text)) {
            return UNKNOWN;
        }
        for (Resolution r : values()) {
            if (r.name().equalsIgnoreCase(text) || r.name.equalsIgnoreCase(text) || r.shortName.equalsIgnoreCase(text)) {
                return r;
            }
        }
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.isEmpty() || digits.length() > 5) {
            return UNKNOWN;
        }
        return parseResolution(Integer.parseInt(digits));
    }
}
