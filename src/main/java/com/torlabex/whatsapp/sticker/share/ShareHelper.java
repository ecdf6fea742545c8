/*
 * Finds the activities that can receive an ACTION_SEND share for a chosen kind of media, with
 * ShareMediaType giving the MIME type for each kind.
 */
package com.torlabex.whatsapp.sticker.share;

import android.content.Context;
import android.content.Intent;

import java.util.List;

import intents.IntentUtils;

public abstract class ShareHelper {
    public static List resolveShareTargets(Context context, ShareMediaType shareMediaType) {
        return IntentUtils.queryActivities(Intent.ACTION_SEND, shareMediaType.getMediaType());
    }

    /**
     * Image, video and audio use wildcard subtypes, so any target for image/, video/ or audio/
     * matches.
     */
    public enum ShareMediaType {
        TEXT("text/plain"),
        IMAGE("image/*"),
        VIDEO("video/*"),
        AUDIO("audio/*");

        private String type;

        ShareMediaType(String type) {
            this.type = type;
        }

        public String getMediaType() {
            return type;
        }
    }
}
