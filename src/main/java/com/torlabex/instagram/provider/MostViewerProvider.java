package com.torlabex.instagram.provider;

import android.content.Context;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;

import java.util.List;

/** Story viewers, the most frequent first. */
public class MostViewerProvider implements IUserContentProvider {
    @Override
    public List<Users> loadData(Context context, String targetId) {
        List<Users> users = InsDBHelper.getUsers(context, targetId, InsDbContract.TYPE_STORY_VIEWER);
        users.sort((a, b) -> Long.compare(b.totalViewerCount, a.totalViewerCount));
        return users;
    }

    @Override
    public List<Users> search(Context context, String targetId, String key) {
        return IUserContentProvider.filter(loadData(context, targetId), key);
    }
}
