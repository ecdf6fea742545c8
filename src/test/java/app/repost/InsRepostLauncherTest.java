package app.repost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.download.engine.parse.ins.model.User;
import com.torlabex.download.engine.util.CookieUtils;
import com.torlabex.instagram.ui.InsHelperActivity;
import com.torlabex.instagram.ui.InsRepostActivity;
import com.torlabex.instagram.ui.InsShareActivity;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.instagram.fragment.BaseUserListActivityTest;
import config.InstagramUrlConfig;
import photosite.PhotoSiteServer;

/** A post's repost, share and download buttons: each re-reads the post from the site first. */
@RunWith(RobolectricTestRunner.class)
public class InsRepostLauncherTest {
    private PhotoSiteServer site;
    private Activity host;
    private InsItemWrapper post;

    @Before
    public void setUp() throws Exception {
        Framework.init(RuntimeEnvironment.getApplication());
        site = PhotoSiteServer.start();
        site.addAccount(7, "me", "Me");
        site.addAccount(5, "ann", "Ann");
        site.addPost(5, "p1", "beach day", false, true);
        CookieUtils.saveCookie(InstagramUrlConfig.getSourceUrl(), site.login(7));
        host = Robolectric.buildActivity(InsHelperActivity.class).setup().get();
        User owner = new User();
        owner.setPk(5);
        owner.setUsername("ann");
        // What the feed holds for the post: its address, owner and caption, no media yet.
        post = new InsItemWrapper();
        post.sourceWebsiteUrl = InstagramUrlConfig.getSourceUrl() + "p/p1/";
        post.owner = owner;
        post.content = "beach day";
    }

    @After
    public void tearDown() {
        site.close();
    }

    private SourceInfo startedWith(Class<?> screen) throws Exception {
        BaseUserListActivityTest.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return (SourceInfo) started.getSerializableExtra("sources");
    }

    private static void assertAlbum(List<SourceInfo.MediaItem> items) {
        assertEquals(2, items.size());
        assertTrue(!items.get(0).isVideo() && items.get(1).isVideo());
    }

    @Test
    public void repostSendsTheReparsedPostToTheRepostScreen() throws Exception {
        new InsRepostLauncher(host, post).start();
        SourceInfo sources = startedWith(InsRepostActivity.class);
        assertEquals(post.sourceWebsiteUrl, sources.sourceWebsiteUrl);
        assertEquals("beach day", sources.description);
    }

    @Test
    public void shareSendsThePostToTheShareScreen() throws Exception {
        new InsShareLauncher(host, post).start();
        assertEquals(post.sourceWebsiteUrl, startedWith(InsShareActivity.class).sourceWebsiteUrl);
    }

    @Test
    public void downloadHandsTheSiteMediaToTheDownloader() throws Exception {
        new DownloadSelectTask(host, post).start();
        Intent[] sent = new Intent[1];
        BaseUserListActivityTest.waitFor(() -> {
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if ("com.torlabex.fb.download.action.show.download.select".equals(intent.getAction())) {
                    sent[0] = intent;
                }
            }
            return sent[0] != null;
        });
        SourceInfo info = (SourceInfo) sent[0].getSerializableExtra("sourceInfo");
        assertAlbum(info.mediaItemList);
        assertEquals("ann", info.title);
    }
}
