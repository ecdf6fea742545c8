package com.torlabex.instagram.provider;

import android.content.Context;
import android.text.TextUtils;

import com.torlabex.download.engine.parse.ins.model.Users;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The users of one list screen, read from the store for an account, and searched by name. */
public interface IUserContentProvider extends Serializable {
    List<Users> loadData(Context context, String targetId);

    List<Users> search(Context context, String targetId, String key);

    /** The users whose name holds the key; all of them for an empty key. */
    static List<Users> filter(List<Users> users, String key) {
        if (TextUtils.isEmpty(key)) {
            return users;
        }
        List<Users> result = new ArrayList<>();
        for (Users user : users) {
            if (user.getUsername() != null && user.getUsername().contains(key)) {
                result.add(user);
            }
        }
        return result;
    }
}
