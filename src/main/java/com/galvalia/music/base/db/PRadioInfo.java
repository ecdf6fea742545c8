package com.galvalia.music.base.db;

import android.content.ContentValues;

import androidx.annotation.Keep;

import com.google.android.gms.common.util.CollectionUtils;
import com.google.gson.Gson;
import com.torlabex.download.engine.db.ArtistInfo;

import java.io.Serializable;
import java.util.List;

import db.DbEntity;

/**
 * A station the user made from artists, stored as a radio row of type 1. id is -1 until stored.
 */
@Keep
public class PRadioInfo implements DbEntity, Serializable {
    public long id = -1;
    public String name;
    public boolean includeSimilarArtist;
    public List<ArtistInfo> artistInfoList;

    public String getName() {
        return name;
    }

    public String getArtworkUrl() {
        return CollectionUtils.isEmpty(artistInfoList) ? null : artistInfoList.get(0).avatarUrl;
    }

    @Override
    public String getKey() {
        return "custom_radio_" + id;
    }

    @Override
    public ContentValues buildContentValues() {
        ContentValues ret = new ContentValues();
        ret.put("radio_type", 1);
        ret.put("data", new Gson().toJson(this));
        ret.put("update_time", System.currentTimeMillis());
        return ret;
    }
}
