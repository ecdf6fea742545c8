package com.torlabex.instagram.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import config.InstagramUrlConfig;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {
    private static Users user(long pk, String name) {
        Users users = new Users();
        users.setPk(pk);
        users.setUsername(name);
        return users;
    }

    @Test
    public void typingFiltersTheListsUsers() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), "sessionid=x; ds_user_id=7");
        InsDBHelper.syncUsers(RuntimeEnvironment.getApplication(), "7", InsDbContract.TYPE_FOLLOWER,
                Arrays.asList(user(1, "anna"), user(2, "bob"), user(3, "hannah")));
        // The followers list's search action opens the search over that list.
        InsFollowerActivity followers = Robolectric.buildActivity(InsFollowerActivity.class).setup().get();
        assertTrue(shadowOf(followers).clickMenuItem(R.id.action_search));
        Intent intent = shadowOf(followers).getNextStartedActivity();
        SearchUserActivity activity = Robolectric.buildActivity(SearchUserActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);

        ((EditText) activity.findViewById(R.id.search_input)).setText("ann");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        activity.findViewById(R.id.clear_button).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }
}
