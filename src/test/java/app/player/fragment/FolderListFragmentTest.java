package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FolderListFragmentTest {
    private static void addSong(Application app, String folder, String name) {
        ContentValues values = new ContentValues();
        values.put("title", name);
        values.put("track", name);
        values.put("file_path", folder + "/" + name);
        values.put("src", folder + "/" + name);
        values.put("folder", folder);
        values.put("media_type", 2);
        app.getContentResolver().insert(MusicContract.contentUri, values);
    }

    @Test
    public void theLibraryFoldersTabListsEachFolderOfSongs() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        addSong(app, "/storage/emulated/0/Music", "a.mp3");
        addSong(app, "/storage/emulated/0/Music", "b.mp3");
        addSong(app, "/storage/emulated/0/Podcasts", "c.mp3");

        // The arguments MainFragment gives its folders tab.
        Bundle args = new Bundle();
        args.putInt("mediaType", 2);
        args.putBoolean("hideActionBtn", true);
        FolderListFragment folders = new FolderListFragment();
        folders.setArguments(args);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, folders).commitNow();

        List<String> names = new ArrayList<>();
        for (int i = 0; i < 100 && names.size() < 2; i++) {
            SystemClock.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = folders.getView().findViewById(R.id.recycler_view);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            names.clear();
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView name = list.getChildAt(c).findViewById(R.id.folder_name);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        // The folder with more songs comes first.
        assertEquals(List.of("Music", "Podcasts"), names);
    }
}
