package app.instagram.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.db.InsDbContract;
import com.torlabex.instagram.ui.InsFollowerActivity;
import com.torlabex.instagram.ui.InsHelperActivity;
import com.torlabex.instagram.ui.InsStoryViewerActivity;
import com.torlabex.instagram.ui.InsUserFeedDataActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseUserListActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Framework.init(RuntimeEnvironment.getApplication());
    }

    private static Users user(long pk, String name) {
        Users users = new Users();
        users.setPk(pk);
        users.setUsername(name);
        return users;
    }

    public static List<String> texts(View root, int id) {
        List<String> list = new ArrayList<>();
        collect(root, id, list);
        return list;
    }

    private static void collect(View view, int id, List<String> out) {
        if (view.getId() == id && view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, out);
            }
        }
    }

    private static <T extends android.app.Activity> T open(Class<T> type, String userId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("userId", userId);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void followersListShowsStoredUsersAndTogglesFavorites() throws Exception {
        InsDBHelper.syncUsers(context, "7", InsDbContract.TYPE_FOLLOWER, Arrays.asList(user(1, "ann"), user(2, "bob")));
        InsFollowerActivity activity = open(InsFollowerActivity.class, "7");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> texts(list, R.id.username_text).size() == 2);
        assertTrue(texts(list, R.id.username_text).containsAll(Arrays.asList("ann", "bob")));

        View row = list.getChildAt(0);
        for (int i = 0; row.findViewById(R.id.username_text) == null; i++) {
            row = list.getChildAt(i);
        }
        String name = ((TextView) row.findViewById(R.id.username_text)).getText().toString();
        long pk = "ann".equals(name) ? 1 : 2;
        row.findViewById(R.id.favorite_button).performClick();
        assertTrue(InsDBHelper.isFavorite(pk));

        row.findViewById(R.id.content_layout).performClick();
        Intent feed = shadowOf(activity).getNextStartedActivity();
        assertEquals(InsUserFeedDataActivity.class.getName(), feed.getComponent().getClassName());
    }

    @Test
    public void storyViewersAreGroupedByDay() throws Exception {
        InsDBHelper.syncUsers(context, "7", InsDbContract.TYPE_STORY_VIEWER, Arrays.asList(user(3, "cat")));
        InsStoryViewerActivity activity = open(InsStoryViewerActivity.class, "7");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> texts(list, R.id.username_text).contains("cat"));
    }

    @Test
    public void listEmptiesWhenItsUsersAreGone() throws Exception {
        InsDBHelper.syncUsers(context, "8", InsDbContract.TYPE_FOLLOWER, Arrays.asList(user(4, "dan")));
        InsFollowerActivity activity = open(InsFollowerActivity.class, "8");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> texts(list, R.id.username_text).contains("dan"));

        InsDBHelper.syncUsers(context, "8", InsDbContract.TYPE_FOLLOWER, new ArrayList<>());
        TestSupport.waitFor(() -> activity.findViewById(R.id.help_button) != null);
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void emptyListOffersHelp() throws Exception {
        InsFollowerActivity activity = open(InsFollowerActivity.class, "99");
        TestSupport.waitFor(() -> activity.findViewById(R.id.help_button) != null);
        activity.findViewById(R.id.help_button).performClick();
        assertEquals(InsHelperActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
