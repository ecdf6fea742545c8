package com.galvalia.ringtone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.mode.RingtoneCategory;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import data.RingtoneRepository;

@RunWith(RobolectricTestRunner.class)
public class RingtoneListActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        ShadowMediaPlayer.resetStaticState();
    }

    @Test
    public void aCategoryListsItsRingtonesAndEditOpensTheDetail() throws Exception {
        Framework.init(app);
        // The home's third row: the second category, after "Make ringtone" and the first.
        RingtoneMainActivity home = Robolectric.buildActivity(RingtoneMainActivity.class).setup().get();
        RecyclerView categories = home.findViewById(R.id.list);
        categories.measure(0, 0);
        categories.layout(0, 0, 1080, 1920);
        categories.getChildAt(2).findViewById(R.id.item_container).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(RingtoneRepository.getCategories(app).get(1).categoryId,
                ((RingtoneCategory) intent.getSerializableExtra("category")).categoryId);
        RingtoneListActivity activity = Robolectric.buildActivity(RingtoneListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        for (int i = 0; i < 50 && (list.getAdapter().getItemCount() == 0 || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            list.measure(0, 0);
            list.layout(0, 0, 1080, 1920);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        TextView title = list.getChildAt(0).findViewById(R.id.title);
        assertEquals("Birds", String.valueOf(title.getText()));

        // A tap on the row previews it inline (its signed address carries the time, so any source
        // plays): its title takes the playing colour.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        TestSupport.waitFor(() -> {
            list.layout(0, 0, 1080, 1920);
            return ((TextView) list.getChildAt(0).findViewById(R.id.title)).getCurrentTextColor() == app.getColor(R.color.ringtone_playing);
        });

        list.getChildAt(0).findViewById(R.id.edit).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), detail.getComponent().getClassName());
        Ringtone ringtone = (Ringtone) detail.getSerializableExtra("ringtone");
        assertEquals("Birds", ringtone.name);

        RingtoneActivity screen = Robolectric.buildActivity(RingtoneActivity.class, detail).setup().get();
        assertEquals("Birds", String.valueOf(((TextView) screen.findViewById(R.id.name)).getText()));
        assertNotNull(screen.findViewById(R.id.ringtone_option_4));
        assertTrue(!screen.isFinishing());
    }
}
