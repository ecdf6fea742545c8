package com.torlabex.whatsapp.sticker.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.R;
import com.elrelor.ui.SettingActivity;
import com.torlabex.music.ui.MusicSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings' review item: the first "Rate" asks for the in-app review, later ones open the store page. */
@RunWith(RobolectricTestRunner.class)
public class ReviewActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void rate(SettingActivity settings) {
        shadowOf(settings).clickMenuItem(R.id.menu_open_review);
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(ReviewActivity.class, next).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rateAsksForTheInAppReviewOnceThenOpensTheStorePage() {
        MusicSettingActivity mine = Robolectric.buildActivity(MusicSettingActivity.class).setup().get();
        shadowOf(mine).clickMenuItem(R.id.download_setting_menu_item);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(mine).getNextStartedActivity()).setup().get();

        rate(settings);
        assertTrue(SharePreferenceManager.showGuide("key_reviewed_api", false));
        shadowOf(app).clearNextStartedActivities();

        rate(settings);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());
    }
}
