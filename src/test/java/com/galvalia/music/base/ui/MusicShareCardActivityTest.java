package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.elrelor.R;
import com.elrelor.TestSupport;
import com.galvalia.music.base.lyrics.Metadata;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.share.ShareItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MusicShareCardActivityTest {

    /** Sharing the card hands a picture of it, through the app's file provider, to the chosen app. */
    @Test
    public void shareSendsCardImageToTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Framework.init(app);
        ShareItem target = new ShareItem();
        target.packageName = "com.example.chat";
        Intent intent = new Intent(app, MusicShareCardActivity.class)
                .putExtra("metadata", new Metadata("Artist", "Track"))
                .putExtra("shareItem", target)
                .putExtra("shareText", "Listen to Track")
                .putExtra("mainColor", 0xFF303F9F);
        MusicShareCardActivity activity = Robolectric.buildActivity(MusicShareCardActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        TestSupport.layout(root);

        activity.findViewById(R.id.share_button).performClick();
        Intent[] started = new Intent[1];
        TestSupport.waitFor(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        Intent sent = started[0];

        assertNotNull(sent);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.chat", sent.getPackage());
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(BaseConstants.FILE_PROVIDER_AUTHORITY, image.getAuthority());
        assertEquals("Listen to Track", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
