package com.torlabex.instagram.provider;

import android.content.Context;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;

import java.util.List;

/** The account's followers. */
public class FollowerProvider implements IUserContentProvider {
    @Override
    public List<Users> loadData(Context context, String targetId) {
        return InsDBHelper.getUsers(context, targetId, InsDbContract.TYPE_FOLLOWER);
    }

    @Override
    public List<Users> search(Context context, String targetId, String key) {
        return IUserContentProvider.filter(loadData(context, targetId), key);
    }
}
