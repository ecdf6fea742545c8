package app.fragment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elrelor.R;
import com.elrelor.ui.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.torlabex.download.engine.db.MusicContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The home screen's tabs list what the library holds. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    static final String[] MEDIA_PERMISSIONS = {"android.permission.READ_MEDIA_IMAGES",
            "android.permission.READ_MEDIA_VIDEO", "android.permission.READ_MEDIA_AUDIO"};
    private final Application app = RuntimeEnvironment.getApplication();

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Idles the main looper until the text shows under the view (background queries post their results). */
    static TextView waitForText(View root, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        TextView found = null;
        while (found == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            found = findText(root, text);
            Thread.sleep(20);
        }
        return found;
    }

    static void addSong(Application app, String track, String singer) throws Exception {
        File file = new File(app.getFilesDir(), track + ".mp3");
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("track", track);
        values.put("title", track);
        values.put("singer", singer);
        values.put("file_path", file.getAbsolutePath());
        values.put("media_type", 2);
        values.put("download_status", 1);
        app.getContentResolver().insert(MusicContract.contentUri, values);
    }

    private View showTab(int tab) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        TabLayout tabs = home.getView().findViewById(R.id.status_tabs);
        tabs.getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getWindow().getDecorView();
    }

    @Test
    public void downloadedTabListsTheSongsInTheLibrary() throws Exception {
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        addSong(app, "Tide", "Ona");

        View root = showTab(2);

        assertNotNull(waitForText(root, "Tide"));
    }
}
