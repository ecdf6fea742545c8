/*
 * A ringtone category, where the id make_ringtone marks the user-made entry and other ids map to
 * signed cover image paths.
 */
package com.galvalia.ringtone.mode;

import com.torlabex.whatsapp.sticker.util.UrlSigner;

import java.io.Serializable;

public class RingtoneCategory implements Serializable {
    public static final String CATEGORY_ID_MAKE = "make_ringtone";

    public long id;
    public String name;
    public String categoryId;
    public String img;

    public int itemCount;

    public String getCategoryImg() {
        // rc_pop becomes res/ringtone/cover/pop.webp before signing; every rc_ in the id is
        // removed, not only a leading one.
        String shortName = categoryId.replace("rc_", "") + ".webp";
        return UrlSigner.addAuthKey("res/ringtone/cover/" + shortName);
    }

    public boolean isMakeRingtoneItem() {
        return CATEGORY_ID_MAKE.equals(categoryId);
    }
}
