/*
 * Describes a newly released item by name, artwork, id, release date and item type. getTitle
 * returns the same localized heading for every instance, read from app resources through
 * Framework's context.
 */
package com.galvalia.music.base.thirdapi;

import androidx.annotation.Keep;

import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.io.Serializable;

import app.resources.StringIds;

@Keep
public class LatestReleaseInfo implements Serializable {
    public String name;
    public String artworkUrl;
    public String thirdId;
    public String releaseDate;

    @TSongInfo.ItemType
    public String type;

    public String getTitle() {
        return Framework.getContext().getString(StringIds.LATEST_RELEASE);
    }
}
