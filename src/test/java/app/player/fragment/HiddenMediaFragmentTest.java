package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.elrelor.R;
import com.galvalia.music.base.ui.HiddenFilesActivity;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HiddenMediaFragmentTest {
    private static void addSong(Application app, String track, int hidden) {
        ContentValues values = new ContentValues();
        values.put("title", track);
        values.put("track", track);
        values.put("file_path", "/sdcard/Music/" + track + ".mp3");
        values.put("src", "/sdcard/Music/" + track + ".mp3");
        values.put("media_type", 2);
        values.put("is_hidden", hidden);
        app.getContentResolver().insert(MusicContract.contentUri, values);
    }

    @Test
    public void theHiddenFilesScreenListsOnlyTheHiddenSongsOnItsMusicTab() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        addSong(app, "Tide", 1);
        addSong(app, "Shore", 0);

        HiddenFilesActivity screen = Robolectric.buildActivity(HiddenFilesActivity.class).setup().get();
        ViewPager2 pager = screen.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        RecyclerView list = null;
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            if (screen.getSupportFragmentManager().findFragmentByTag("f1") != null) {
                list = screen.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.recycler_view);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
            }
        }
        assertTrue(list != null);
        assertEquals(1, list.getChildCount());
        assertEquals("Tide", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
