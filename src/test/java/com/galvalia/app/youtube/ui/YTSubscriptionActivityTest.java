package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.util.YTStoreHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Signed in to the site, the subscriptions screen lists the channels the account subscribes to (also when signed in mid-session); a listed channel's page reads Subscribed. */
@RunWith(RobolectricTestRunner.class)
public class YTSubscriptionActivityTest extends SiteScreenBase {
    @After
    public void signOut() {
        CookieManager.getInstance().removeAllCookies(null);
        YTMApiParams.update(new YTMApiParams());
    }

    @Test
    public void signedInTheScreenListsTheSubscribedChannels() throws Exception {
        // the site was used before the sign-in: the start's refresh read its params without a session
        YTStoreHelper.refresh();
        CookieManager.getInstance().setCookie(YTDataHelper.host(), "SID=local-account");
        YTSubscriptionActivity activity = Robolectric.buildActivity(YTSubscriptionActivity.class).setup().get();

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 2);
        assertEquals("Aurora Lane", String.valueOf(((TextView) list.getChildAt(0).findViewById(R.id.name)).getText()));
        assertEquals("Milo Verde", String.valueOf(((TextView) list.getChildAt(1).findViewById(R.id.name)).getText()));
    }

    @Test
    public void signedInASubscribedChannelsPageReadsSubscribed() throws Exception {
        CookieManager.getInstance().setCookie(YTDataHelper.host(), "SID=local-account");
        YTSubscriptionActivity subscriptions = Robolectric.buildActivity(YTSubscriptionActivity.class).setup().get();
        RecyclerView list = subscriptions.findViewById(R.id.recycler_view);
        TestSupport.waitFor(Duration.ofMillis(50), () -> list.getChildCount() == 2);

        list.getChildAt(1).findViewById(R.id.item_container).performClick();
        YTChannelDetailActivity page = Robolectric.buildActivity(YTChannelDetailActivity.class, shadowOf(subscriptions).getNextStartedActivity()).setup().get();
        TextView name = page.findViewById(R.id.name_tv);
        TestSupport.waitFor(Duration.ofMillis(50), () -> "Milo Verde".contentEquals(name.getText()));
        assertEquals("Subscribed", String.valueOf(((TextView) page.findViewById(R.id.action_tv)).getText()));
    }
}
