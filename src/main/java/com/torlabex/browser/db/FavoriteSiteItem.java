package com.torlabex.browser.db;

import android.text.TextUtils;

import com.elrelor.R;

import java.io.Serializable;
import java.util.Objects;

/**
 * A tile of the browser home: a bookmarked site, or one of the fixed tiles (lyrics, music,
 * messenger status and stickers, ringtones, wallpapers, GIFs) that stand under a reserved address.
 */
public class FavoriteSiteItem implements Serializable {
    public static final String URL_LYRICS = "www.lyrics.com";
    public static final String URL_MUSIC = "www.spotify.com";
    public static final String URL_WHATSAPP = "www.wa.com";
    public static final String URL_STICKER = "www.wasticker.com";
    public static final String URL_RINGTONE = "www.ringtone.com";
    public static final String URL_WALLPAPER = "www.wallpaper.com";
    public static final String URL_GIF = "www.gif.com";
    public static final String URL_VIRTUAL_SEX = "www.private.com";

    public String title;
    public String url;
    /** A name that IconMapper knows, or the address of the site's icon on the server. */
    public String iconPath;
    public boolean isSex;
    public long addTime;

    public String getTitle() {
        return TextUtils.isEmpty(title) ? String.valueOf(url) : title;
    }

    public boolean isLyricItem() {
        return URL_LYRICS.equals(url);
    }

    public boolean isMusicItem() {
        return URL_MUSIC.equals(url);
    }

    public boolean isWhatsAppStatus() {
        return URL_WHATSAPP.equals(url);
    }

    public boolean isWhatsSticker() {
        return URL_STICKER.equals(url);
    }

    public boolean isRingtone() {
        return URL_RINGTONE.equals(url);
    }

    public boolean isWallpaper() {
        return URL_WALLPAPER.equals(url);
    }

    public boolean isGif() {
        return URL_GIF.equals(url);
    }

    /** The entry that opens the private (adult) browsing page rather than a site. */
    public boolean isVirtualSex() {
        return URL_VIRTUAL_SEX.equals(url);
    }

    /** The fixed tiles' own icon, or -1 for a site. */
    public int getDefaultIcon() {
        if (isLyricItem()) {
            return R.drawable.site_icon_lyrics;
        } else if (isMusicItem()) {
            return R.drawable.site_icon_music;
        } else if (isWhatsAppStatus() || isWhatsSticker()) {
            return R.drawable.site_icon_whatsapp;
        } else if (isRingtone()) {
            return R.drawable.site_icon_ringtone;
        } else if (isWallpaper()) {
            return R.drawable.site_icon_wallpaper;
        } else if (isGif()) {
            return R.drawable.site_icon_gif;
        }
        return -1;
    }

    /** The icon's address on the server, when iconPath is one. */
    public String getServerIconPath() {
        return iconPath != null && iconPath.startsWith("http") ? iconPath : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FavoriteSiteItem && Objects.equals(url, ((FavoriteSiteItem) o).url);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }
}
