package app.player.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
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
    @Test
    public void theLibraryFoldersTabListsEachFolderOfSongs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        TestSupport.addLocalMedia("Music/a.mp3", "a.mp3");
        TestSupport.addLocalMedia("Music/b.mp3", "b.mp3");
        TestSupport.addLocalMedia("Podcasts/c.mp3", "c.mp3");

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
            RecyclerView list = TestSupport.layout(folders.getView().<RecyclerView>findViewById(R.id.recycler_view));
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
