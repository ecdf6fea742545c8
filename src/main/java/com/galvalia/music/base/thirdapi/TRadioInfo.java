/*
 * Describes one radio station and turns it into a database row through the DbEntity contract:
 * getKey supplies the row key and buildContentValues the columns.
 */
package com.galvalia.music.base.thirdapi;

import db.DbEntity;

import android.content.ContentValues;

import androidx.annotation.Keep;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Objects;

@Keep
public class TRadioInfo implements DbEntity, Serializable {

    private static final long serialVersionUID = 5754104541168322017L;

    public String radioId;
    public String title;
    public String artworkUrl;
    public String trackListUrl;

    public TRadioInfo() {

    }
    public String getName() {
        return title;
    }

    public String getArtworkUrl() {
        return artworkUrl;
    }

    @Override
    public String getKey() {
        return radioId;
    }

    @Override
    public ContentValues buildContentValues() {
        ContentValues ret = new ContentValues();
        ret.put("radio_type", 2);
        ret.put("radio_key", getKey());
        ret.put("data", new Gson().toJson(this));
        ret.put("update_time", System.currentTimeMillis());
        return ret;
    }

    /**
     * Identity rests on radioId alone, which is also the key used for the database row.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TRadioInfo that = (TRadioInfo) o;
        return Objects.equals(radioId, that.radioId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(radioId);
    }
}
