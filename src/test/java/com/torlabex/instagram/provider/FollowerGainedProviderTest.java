package com.torlabex.instagram.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FollowerGainedProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Users user(long pk, String name) {
        Users users = new Users();
        users.setPk(pk);
        users.setUsername(name);
        return users;
    }

    private static String names(List<Users> list) {
        StringBuilder sb = new StringBuilder();
        for (Users users : list) {
            sb.append(users.getUsername()).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void secondSyncRecordsTodaysGainedAndLostFollowers() {
        InsDBHelper.syncUsers(context, "7", InsDbContract.TYPE_FOLLOWER, Arrays.asList(user(1, "ann"), user(2, "bob")));
        // The first sync only sets the baseline.
        assertEquals("", names(new FollowerGainedProvider().search(context, "7", "")));

        InsDBHelper.syncUsers(context, "7", InsDbContract.TYPE_FOLLOWER, Arrays.asList(user(2, "bob"), user(3, "cat"), user(4, "dan")));

        assertEquals("cat dan", names(new FollowerGainedProvider().search(context, "7", null)));
        assertEquals("dan", names(new FollowerGainedProvider().search(context, "7", "da")));
        assertEquals("ann", names(new FollowerLostProvider().search(context, "7", "")));
        assertEquals("ann", names(new FollowerLostProvider().loadData(context, "7")));
        assertEquals("cat dan bob", names(new FollowerProvider().loadData(context, "7")));
        assertEquals("2", InsDBHelper.getAnaBaseInfo(context, "7", System.currentTimeMillis()).fansGrainedCount.getTotalValue());
        // Another account's rows stay apart.
        assertEquals("", names(new FollowerGainedProvider().search(context, "8", "")));
    }
}
