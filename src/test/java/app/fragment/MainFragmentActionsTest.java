package app.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.elrelor.MApplication;
import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.browser.ui.BrowserMainActivity;
import com.torlabex.browser.ui.view.HomePageView;
import com.torlabex.music.ui.MusicBackupRestoreActivity;
import com.torlabex.music.ui.MusicSettingActivity;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.fragments.SettingsFragment;

/** The home toolbar's screen actions reach the screens that answer them in the manifest. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActionsTest {
    private final Application application = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        application.getSharedPreferences("local_account", 0).edit().clear().commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity that answers an in-app intent, as Android picks it. */
    private Class<?> resolve(Intent intent) throws Exception {
        List<ResolveInfo> found = application.getPackageManager().queryIntentActivities(intent, 0);
        assertEquals(intent.getAction(), 1, found.size());
        return Class.forName(found.get(0).activityInfo.name);
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        Class<T> type = (Class<T>) resolve(next);
        T activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** The home screen's toolbar with the given tab shown. */
    private Toolbar homeToolbar(int tab) {
        assertTrue(application instanceof MApplication);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        ((TabLayout) home.getView().findViewById(R.id.status_tabs)).getTabAt(tab).select();
        idle();
        return home.getView().findViewById(R.id.toolbar);
    }

    @Test
    public void downloadItemOpensTheBrowserHome() throws Exception {
        Toolbar toolbar = homeToolbar(0);
        MainActivity main = (MainActivity) toolbar.getContext();
        assertTrue(toolbar.getMenu().findItem(R.id.menu_download).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_download, 0);

        BrowserMainActivity browser = open(main);
        HomePageView home = TestSupport.find(browser.getWindow().getDecorView(), HomePageView.class);
        assertEquals(View.VISIBLE, home.getVisibility());
    }

    @Test
    public void mineItemOpensSettingsWhereSigningInShowsTheAccount() throws Exception {
        Toolbar toolbar = homeToolbar(1);
        toolbar.getMenu().performIdentifierAction(R.id.menu_mine, 0);

        MusicSettingActivity mine = open((Activity) toolbar.getContext());
        Fragment settings = mine.getSupportFragmentManager().getFragments().get(0);
        assertTrue(settings instanceof SettingsFragment);
        View accountRow = settings.getView().findViewById(app.res.AppIds.accountId);
        assertNull(Framework.getAccountService().getAccountId());
        accountRow.performClick();
        assertNull(shadowOf(mine).getNextStartedActivity());
        String accountId = Framework.getAccountService().getAccountId();
        assertNotNull(accountId);

        accountRow.performClick();
        MusicBackupRestoreActivity account = open(mine);
        assertEquals(accountId, ((TextView) account.findViewById(res.AppIds.lastBackupText)).getText().toString());
    }

    /** Each screen action the app sends is answered by the one screen that shows it. */
    @Test
    public void screenActionsResolveToTheirScreens() throws Exception {
        Object[][] table = {
                {BaseConstants.getWebViewAction(), BrowserMainActivity.class},
                {BaseConstants.getVideoAppDownloadAction(), BrowserMainActivity.class},
                {BaseConstants.getSearchAction(), com.galvalia.app.youtube.ui.YTSearchActivity.class},
                {BaseConstants.getHomeActionName(), com.galvalia.app.youtube.search.ui.YTWebSearchActivity.class},
                {BaseConstants.getYTMSearchAction(), com.galvalia.app.youtube.music.ui.YTMusicSearchActivity.class},
                {BaseConstants.getOnlineSearchAction(), com.galvalia.app.youtube.music.ui.YTMusicVideoSearchActivity.class},
                {BaseConstants.getLocalSearchAction(), com.galvalia.music.base.ui.LibMediaSearchActivity.class},
                {BaseConstants.getMusicPlayAction(), com.galvalia.music.base.ui.PlayMainActivity.class},
                {BaseConstants.getVideoPlayAction(), com.galvalia.music.base.ui.VideoPlayMainActivity.class},
                {BaseConstants.getYTPlaylistAction(), com.galvalia.app.youtube.ui.YTPlaylistVideosActivity.class},
                {BaseConstants.getPlaylistAction(), com.galvalia.music.base.ui.ImportYTPlaylistActivity.class},
                {BaseConstants.getWifiSettingsAction(), com.torlabex.music.ui.DownloadSettingActivity.class},
        };
        for (Object[] row : table) {
            Intent intent = new Intent((String) row[0]).addCategory(Intent.CATEGORY_DEFAULT).setPackage(application.getPackageName());
            assertEquals((String) row[0], row[1], resolve(intent));
        }
    }
}
