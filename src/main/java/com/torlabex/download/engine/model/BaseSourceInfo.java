package com.torlabex.download.engine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.torlabex.whatsapp.sticker.sync.BaseSyncInfo;

import java.util.HashMap;

/**
 * What every playable or downloadable source has: the page it comes from and extra values that
 * parsers attach to it (user, content, track, artist, album, resolution, ...).
 */
@Keep
public class BaseSourceInfo extends BaseSyncInfo {
    @Expose
    public String sourceWebsiteUrl;
    public HashMap<String, Object> mExtraData = new HashMap<>();
}
