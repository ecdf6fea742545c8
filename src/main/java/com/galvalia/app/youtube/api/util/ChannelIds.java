package com.galvalia.app.youtube.api.util;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.base.Framework;

/** The ids of the eight channels that the home recommends, kept in string resources. */
public class ChannelIds {
    private static String get(int resId) {
        return Framework.getContext().getString(resId);
    }

    public static String getChannelId1() {
        return get(R.string.yt_recommend_channel_id_1);
    }

    public static String getChannelId2() {
        return get(R.string.yt_recommend_channel_id_2);
    }

    public static String getChannelId3() {
        return get(R.string.yt_recommend_channel_id_3);
    }

    public static String getChannelId4() {
        return get(R.string.yt_recommend_channel_id_4);
    }

    public static String getChannelId5() {
        return get(R.string.yt_recommend_channel_id_5);
    }

    public static String getChannelId6() {
        return get(R.string.yt_recommend_channel_id_6);
    }

    public static String getChannelId7() {
        return get(R.string.yt_recommend_channel_id_7);
    }

    public static String getChannelId8() {
        return get(R.string.yt_recommend_channel_id_8);
    }
}
