package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.download.engine.db.Folder;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaFolderActivityTest {

    /** The library's songs are listed by folder, the folder holding the most songs first. */
    @Test
    public void listsFoldersFullestFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        String[][] songs = {{"Jazz", "a"}, {"Rock", "b"}, {"Rock", "c"}};
        for (String[] song : songs) {
            TestSupport.addLocalMedia("music/" + song[0] + "/" + song[1] + ".mp3", song[1]);
        }

        Intent intent = new Intent(app, MediaFolderActivity.class).putExtra("mediaType", 2);
        MediaFolderActivity activity = Robolectric.buildActivity(MediaFolderActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        TestSupport.layout(list);

        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.folder_name);
        assertEquals("Rock", first.getText().toString());
    }

    /** The folder screen's menu opens the hidden files screen, whose video tab lists the hidden video. */
    @Test
    public void menuOpensHiddenFilesWithTheHiddenVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        TestSupport.addLocalMedia("private.mp4", "Private clip", "is_hidden", 1);
        Intent intent = new Intent(app, MediaFolderActivity.class).putExtra("mediaType", 0);
        MediaFolderActivity folders = Robolectric.buildActivity(MediaFolderActivity.class, intent).setup().get();

        Toolbar toolbar = TestSupport.find(folders.getWindow().getDecorView(), Toolbar.class);
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_hidden));
        toolbar.getMenu().performIdentifierAction(R.id.menu_hidden, 0);
        Intent next = shadowOf(folders).getNextStartedActivity();
        assertEquals(HiddenFilesActivity.class.getName(), next.getComponent().getClassName());
        HiddenFilesActivity hidden = Robolectric.buildActivity(HiddenFilesActivity.class, next).setup().get();
        RecyclerView[] list = new RecyclerView[1];
        TestSupport.waitFor(() -> {
            if (hidden.getSupportFragmentManager().findFragmentByTag("f0") == null) {
                return false;
            }
            list[0] = TestSupport.layout(hidden.getSupportFragmentManager().findFragmentByTag("f0").getView().<RecyclerView>findViewById(R.id.recycler_view));
            return list[0].getChildCount() == 1;
        });
        assertEquals("Private clip", ((TextView) list[0].getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    /** A hidden folder's screen left at once shows no guide after it is gone; the next visit does. */
    @Test
    public void aHiddenFolderLeftAtOnceShowsItsGuideOnTheNextVisit() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Folder folder = new Folder();
        folder.path = "/storage/emulated/0/Android/media/com.example/Status";
        folder.name = "Status";
        folder.isHide = true;
        Intent intent = new Intent(app, FolderVideoListActivity.class).putExtra("folder", folder);
        ActivityController<FolderVideoListActivity> left = Robolectric.buildActivity(FolderVideoListActivity.class, intent).setup();
        left.get().finish();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNull(ShadowDialog.getLatestDialog());

        Robolectric.buildActivity(FolderVideoListActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertNotNull(ShadowDialog.getLatestDialog());
    }
}
