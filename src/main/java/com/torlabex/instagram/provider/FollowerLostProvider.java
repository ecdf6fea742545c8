/*
 * Supplies the users for the lost-followers list. loadData hands the work to
 * InsDBHelper.getLostFollowers. search builds an SQL condition on user_type, is_unfollow and
 * today's changed_time, can narrow it by a username substring, and runs it through
 * InsDBHelper.queryUsers.
 */
package com.torlabex.instagram.provider;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;

import java.util.List;

import util.DayUtils;

public class FollowerLostProvider implements IUserContentProvider {
    @Override
    public List<Users> loadData(Context context, String targetId) {
        return InsDBHelper.getLostFollowers(context, targetId, false);
    }

    @Override
    public List<Users> search(Context context, String targetId, String key) {
        // Same condition as the gained list except is_unfollow=1, with changed_time fixed to the
        // DayUtils day value for the current time.
        String baseCondition = "user_type=1 AND is_unfollow=1 AND changed_time=" + DayUtils.getDay(System.currentTimeMillis());
        if (!TextUtils.isEmpty(key)) {
            // Quotes are doubled so the key stays inside the SQL string literal
            baseCondition = baseCondition + " AND user_name like'%" + key.replace("'", "''") + "%'";
        }
        return InsDBHelper.queryUsers(context, targetId, baseCondition, 0);
    }
}
