package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.elrelor.R;
import com.galvalia.music.base.db.PRadioInfo;
import com.torlabex.download.engine.db.ArtistInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import radio.RadioQueryHelper;

/** Job 21: a custom artist station, as the artist picker hands it on, is named and saved. */
@RunWith(RobolectricTestRunner.class)
public class CreateOrEditStationActivityTest {
    @Test
    public void newStationIsSavedUnderItsName() {
        Application app = RuntimeEnvironment.getApplication();
        ArtistInfo artist = new ArtistInfo();
        artist.thirdArtistId = "42";
        artist.name = "Harbour";
        PRadioInfo station = new PRadioInfo();
        station.artistInfoList = new ArrayList<>();
        station.artistInfoList.add(artist);
        Intent intent = new Intent(app, CreateOrEditStationActivity.class).putExtra("data", station);

        CreateOrEditStationActivity activity = Robolectric.buildActivity(CreateOrEditStationActivity.class, intent).setup().get();
        EditText name = activity.findViewById(R.id.name_input);
        assertEquals("Harbour", name.getText().toString());
        name.setText("Evening Harbour");
        activity.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.station_saved), ShadowToast.getTextOfLatestToast());
        List<?> saved = RadioQueryHelper.queryRadios(app, null, null);
        assertEquals(1, saved.size());
        assertEquals("Evening Harbour", ((PRadioInfo) saved.get(0)).name);
    }
}
