package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elrelor.R;
import com.torlabex.download.engine.ui.ThirdWebLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The music-service sign-in prompt opens the service's authorisation page in the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicReviewActivityTest {
    @Test
    public void signInOpensTheAuthorisationPage() {
        MusicReviewActivity prompt = Robolectric.buildActivity(MusicReviewActivity.class).setup().get();
        prompt.findViewById(R.id.spotify_login_button).performClick();
        Intent login = shadowOf(prompt).getNextStartedActivity();
        assertEquals(ThirdWebLoginActivity.class.getName(), login.getComponent().getClassName());
        String url = login.getStringExtra("loginUrl");
        assertTrue(url, url.startsWith("https://accounts.spotify.com/authorize?"));
        assertTrue(url, url.endsWith("api/spotify/auth"));
        assertTrue(prompt.isFinishing());
    }
}
