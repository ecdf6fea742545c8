package com.galvalia.app.youtube.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.app.youtube.api.model.YTChannel;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.time.Duration;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubsite.SiteServer;

/** The channel's about screen shows what the site's about page says. */
@RunWith(RobolectricTestRunner.class)
public class YTChannelAboutActivityTest {
    @BeforeClass
    public static void startSite() throws Exception {
        SiteServer.start();
    }

    @Test
    public void aboutShowsCountryJoinDateAndViews() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        YTChannel channel = new YTChannel();
        channel.channelId = "UCcatalogue0000000000001";
        channel.title = "Aurora Lane";
        Intent intent = new Intent(app, YTChannelAboutActivity.class).putExtra("channel", channel);
        YTChannelAboutActivity activity = Robolectric.buildActivity(YTChannelAboutActivity.class, intent).setup().get();
        TextView views = activity.findViewById(R.id.views_count_text);
        TestSupport.waitFor(Duration.ofMillis(50), () -> views.getText().length() > 0);
        assertEquals("227243 views", String.valueOf(views.getText()));
        assertEquals("Portugal", String.valueOf(((TextView) activity.findViewById(R.id.country_text)).getText()));
        assertEquals("Joined Mar 3, 2019", String.valueOf(((TextView) activity.findViewById(R.id.joined_date_text)).getText()));
    }
}
