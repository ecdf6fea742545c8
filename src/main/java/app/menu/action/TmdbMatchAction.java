/*
 * Opens the match screen for the selected items that allow scraping. Each such item is wrapped in
 * a file-source item, and the list is passed as an intent extra together with a title string. The
 * top activity is then finished.
 */
package app.menu.action;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.util.CollectionUtils;
import com.mpplay.tmdb.model.TmdbFileSourceItemInfo;
import com.mpplay.tmdb.ui.TmdbMatchActivity;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

import app.resources.StringIds;
import toast.ToastUtils;

public class TmdbMatchAction extends BaseAction {
    public void openTmdbMatch(Context context, List<MusicItemInfo> ytitems) {
        if (CollectionUtils.isEmpty(ytitems)) {
            ToastUtils.warning(Framework.getContext(), StringIds.empty_selection).show();
            return;
        }

        // Kept as a concrete ArrayList so the list can go into the intent as an extra.
        ArrayList<TmdbFileSourceItemInfo> fileSourceItems = new ArrayList<>();
        for (MusicItemInfo itemInfo : ytitems) {
            if (itemInfo.canScrape()) {
                fileSourceItems.add(new TmdbFileSourceItemInfo(itemInfo));
            }
        }

        // If no selected item can be scraped, nothing opens, no toast is shown and the current
        // activity stays.
        if (!CollectionUtils.isEmpty(fileSourceItems)) {
            Intent intent = new Intent(context, TmdbMatchActivity.class);
            intent.putExtra("fileSourceItems", fileSourceItems);
            intent.putExtra("title", context.getString(StringIds.match_info_title));
            context.startActivity(intent);

            closeActivity();
        }
    }
}
