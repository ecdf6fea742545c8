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

import com.elrelor.TestSupport;
import com.elrelor.api.FeatureServiceImpl;
import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.music.base.util.RadioPlayHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import radio.RadioQueryHelper;
import stubsite.SiteServer;

/** A custom artist station, as the artist picker hands it on, is named and saved. */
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

    /** The saved station plays, from the music site's artist card, one of the artist's songs. */
    @Test
    public void savedStationPlaysTheArtistsSongs() throws Exception {
        SiteServer.start();
        YTMApiParams.update(new YTMApiParams());
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        ArtistInfo artist = new ArtistInfo();
        artist.thirdArtistId = "UCcatalogue0000000000002";
        artist.name = "The Quiet Harbors";
        PRadioInfo station = new PRadioInfo();
        station.artistInfoList = new ArrayList<>();
        station.artistInfoList.add(artist);
        Intent intent = new Intent(app, CreateOrEditStationActivity.class).putExtra("data", station);
        CreateOrEditStationActivity activity = Robolectric.buildActivity(CreateOrEditStationActivity.class, intent).setup().get();
        activity.findViewById(R.id.confirm_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        RadioPlayHelper.playCustomArtistRadio(activity, (PRadioInfo) RadioQueryHelper.queryRadios(app, null, null).get(0));
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Robolectric.buildActivity(PlayMainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        TestSupport.waitFor(() -> MediaPlayer.getInstance().getCurrentItem() != null);
        MusicItemInfo playing = MediaPlayer.getInstance().getCurrentItem();
        assertTrue(playing.ytVideoId, playing.ytVideoId.matches("cat0000000[34]"));
    }
}
