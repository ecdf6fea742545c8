package prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Framework.init(app);
    }

    @Test
    public void valuesLiveInThePackageFileUntilABuilderNamesAnother() {
        PreferenceStore.putInt("key_song_order", 3);
        PreferenceStore.putString("key_ff_version", "6.1");
        PreferenceStore.remove("key_ff_version");
        assertEquals(3, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("key_song_order", 0));
        assertEquals("", PreferenceStore.getString("key_ff_version", ""));

        new PreferenceStore.Builder().context(app).name("other").mode(Context.MODE_PRIVATE).multiProcess(true).build();
        assertEquals(0, PreferenceStore.getInt("key_song_order", 0));
        PreferenceStore.putBoolean("key_flag", true);
        assertTrue(app.getSharedPreferences("other", Context.MODE_PRIVATE).getBoolean("key_flag", false));
        new PreferenceStore.Builder().build();
    }

    @Test
    public void aGuideShowsItsDefaultUntilMarked() {
        assertTrue(SharePreferenceManager.showGuide("key_cast_tip", true));
        SharePreferenceManager.markGuide("key_cast_tip", false);
        assertFalse(SharePreferenceManager.showGuide("key_cast_tip", true));
        assertEquals(0, SharePreferenceManager.getAnchor("key_last_music_backup_time"));
        SharePreferenceManager.saveAnchor("key_last_music_backup_time", 42L);
        assertEquals(42L, SharePreferenceManager.getAnchor("key_last_music_backup_time"));
    }
}
