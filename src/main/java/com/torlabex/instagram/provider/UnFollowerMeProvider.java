package com.torlabex.instagram.provider;

import android.content.Context;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Users the account follows who don't follow it back. */
public class UnFollowerMeProvider implements IUserContentProvider {
    @Override
    public List<Users> loadData(Context context, String targetId) {
        Set<Long> followers = InsDBHelper.getFollowerSet(context, targetId, null);
        List<Users> result = new ArrayList<>();
        for (Users users : InsDBHelper.getUsers(context, targetId, InsDbContract.TYPE_FOLLOWING)) {
            if (!followers.contains(users.getPk())) {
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
