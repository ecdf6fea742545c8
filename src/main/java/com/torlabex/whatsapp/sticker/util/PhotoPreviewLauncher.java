/*
 * Starts the given activity class for photo preview, handing over the whole list through the
 * DataHolder singleton under the key "data" and only the current item as the "currentItem" intent
 * extra.
 */
package com.torlabex.whatsapp.sticker.util;

import android.content.Context;
import android.content.Intent;

import com.torlabex.whatsapp.sticker.ui.adapter.IPhotoPreviewItem;

import java.util.List;

public abstract class PhotoPreviewLauncher {
    public static void startPhotoPreview(Context context, Class activityClass, IPhotoPreviewItem currentItem, List items) {
        DataHolder.getInstance().put("data", items);

        Intent intent = new Intent(context, activityClass);
        intent.putExtra("currentItem", currentItem);
        context.startActivity(intent);
    }
}
