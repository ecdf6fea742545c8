package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.elrelor.R;
import com.elrelor.api.FeatureServiceImpl;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImportPlaylistActivityTest {

    /** The playlist link found in pasted text is handed to the app's playlist import. */
    @Test
    public void importHandsPlaylistLinkOn() {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        Framework.register(Framework.ServiceType.FEATURE, new FeatureServiceImpl());
        ImportPlaylistActivity activity = Robolectric.buildActivity(ImportPlaylistActivity.class).setup().get();

        ((TextView) activity.findViewById(R.id.link_input))
                .setText("Listen: https://music.example.com/playlist?list=PL123 enjoy");
        activity.findViewById(R.id.action_btn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseConstants.getPlaylistImportAction(), started.getAction());
        assertEquals("https://music.example.com/playlist?list=PL123", started.getStringExtra("url"));
        assertEquals(app.getPackageName(), started.getPackage());
    }
}
