/*
 * Holds one static Boolean, computed once when the class loads, from StringHelper.isSyncAvailable
 * on the app context.
 */
package com.galvalia.music.base.util;

import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.ThreadUtils;

public abstract class ConfigFlags {
    public static Boolean enabled = StringHelper.isSyncAvailable(ThreadUtils.getContext());
}
