package com.torlabex.instagram.provider;

import android.content.Context;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Followers the account doesn't follow back. */
public class IUnFollowProvider implements IUserContentProvider {
    @Override
    public List<Users> loadData(Context context, String targetId) {
        Set<Long> followings = InsDBHelper.getFollowingSet(context, targetId, null);
        List<Users> result = new ArrayList<>();
        for (Users users : InsDBHelper.getUsers(context, targetId, InsDbContract.TYPE_FOLLOWER)) {
            if (!followings.contains(users.getPk())) {
                result.add(users);
            }
        }
        return result;
    }

    @Override
    public List<Users> search(Context context, String targetId, String key) {
        return IUserContentProvider.filter(loadData(context, targetId), key);
    }
}
