package com.torlabex.instagram.provider;

import android.content.Context;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;

import java.util.List;

/** The users starred as favourites. */
public class FavoriteProvider implements IUserContentProvider {
    @Override
    public List<Users> loadData(Context context, String targetId) {
        return InsDBHelper.getUsers(context, targetId, InsDbContract.TYPE_FAVORITE);
    }

    @Override
    public List<Users> search(Context context, String targetId, String key) {
        return IUserContentProvider.filter(loadData(context, targetId), key);
    }
}
