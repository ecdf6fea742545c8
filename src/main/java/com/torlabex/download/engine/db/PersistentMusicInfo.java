/*
 * Serializable record made entirely of public String fields. Its toString prints seven of them and
 * leaves out isrc, tid, atid and alid.
 */
package com.torlabex.download.engine.db;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class PersistentMusicInfo implements Serializable {
    public String id;
    public String yid;
    public String tk;
    public String at;
    public String am;
    public String rd;
    public String pr;

    public String isrc;
    public String tid;
    public String atid;
    public String alid;

    @Override
    public String toString() {
        return "PersistentMusicInfo{" +
                "id='" + id + '\'' +
                ", tk='" + tk + '\'' +
                ", at='" + at + '\'' +
                ", am='" + am + '\'' +
                ", rd='" + rd + '\'' +
                ", yid='" + yid + '\'' +
                ", pr='" + pr + '\'' +
                '}';
    }
}
