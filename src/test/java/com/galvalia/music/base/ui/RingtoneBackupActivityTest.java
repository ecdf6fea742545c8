package com.galvalia.music.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.elrelor.R;
import com.torlabex.whatsapp.sticker.sync.SyncTaskRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud backup screen opens with its title and its button starts the "ringtone" sync task. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneBackupActivityTest {
    @Test
    public void backupButtonStartsTheSyncTask() {
        RingtoneBackupActivity activity = Robolectric.buildActivity(RingtoneBackupActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.ringtone_backup_title), activity.getSupportActionBar().getTitle().toString());
        activity.findViewById(R.id.action_btn).performClick();
        assertSame(activity, SyncTaskRegistry.getTask("ringtone"));
    }
}
