package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.download.engine.db.MusicContract;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
            // Local songs as the start's background library sync stores them (in the local media
            // list, their files there): the sync drops rows whose file is gone.
            java.io.File folder = new java.io.File(app.getFilesDir(), "music/" + song[0]);
            folder.mkdirs();
            java.io.File file = new java.io.File(folder, song[1] + ".mp3");
            file.createNewFile();
            ContentValues values = new ContentValues();
            values.put("track", song[1]);
            values.put("folder", folder.getPath());
            values.put("file_path", file.getPath());
            values.put("src", file.getPath());
            values.put("media_type", 2);
            values.put("play_list_id", 2147483646L);
            app.getContentResolver().insert(MusicContract.contentUri, values);
        }

        Intent intent = new Intent(app, MediaFolderActivity.class).putExtra("mediaType", 2);
        MediaFolderActivity activity = Robolectric.buildActivity(MediaFolderActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);

        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.folder_name);
        assertEquals("Rock", first.getText().toString());
    }

    /** Job 24: the folder screen's menu opens the hidden files screen, whose video tab lists the hidden video. */
    @Test
    public void menuOpensHiddenFilesWithTheHiddenVideo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        // A local video as the library sync stores it (in the local media list, its file there):
        // the sync that the start runs in the background removes rows whose file is gone.
        java.io.File file = new java.io.File(app.getFilesDir(), "private.mp4");
        file.createNewFile();
        ContentValues values = new ContentValues();
        values.put("track", "Private clip");
        values.put("title", "Private clip");
        values.put("file_path", file.getPath());
        values.put("src", file.getPath());
        values.put("media_type", 0);
        values.put("play_list_id", 2147483646L);
        values.put("is_hidden", 1);
        app.getContentResolver().insert(MusicContract.contentUri, values);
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
            list[0] = hidden.getSupportFragmentManager().findFragmentByTag("f0").getView().findViewById(R.id.recycler_view);
            list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list[0].layout(0, 0, 1080, 1920);
            return list[0].getChildCount() == 1;
        });
        assertEquals("Private clip", ((TextView) list[0].getChildAt(0).findViewById(R.id.title)).getText().toString());
    }
}
