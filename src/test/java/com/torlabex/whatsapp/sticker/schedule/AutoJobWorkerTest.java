package com.torlabex.whatsapp.sticker.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.elrelor.MApplication;
import com.elrelor.TestSupport;
import com.torlabex.music.util.MBackupRestoreHelper;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import prefs.PreferenceStore;
import scheduler.ScheduleTaskManager;

/** Jobs scheduled through ScheduleTaskManager run in AutoJobWorker under the app's WorkManager. */
@RunWith(RobolectricTestRunner.class)
public class AutoJobWorkerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> handled = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Framework.init(app);
    }

    @After
    public void tearDown() {
        PreferenceStore.putLong("install_server_time", 0L);
        PreferenceStore.putLong("last_start_server_time", 0L);
    }

    private WorkInfo job(String type) {
        try {
            List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosForUniqueWork("auto_job_" + type).get();
            return infos.isEmpty() ? null : infos.get(infos.size() - 1);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The job the app schedules, the music backup, runs its handler in the worker. (MusicBackupTask
     * schedules it only for users without the fake status, which FeatureServiceImpl always reports.)
     */
    @Test
    public void theMusicBackupJobRunsTheBackup() throws Exception {
        assertTrue(app instanceof MApplication);
        Framework.getAccountService().login(null);
        // The start's delayed tasks register the job's handler.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, SharePreferenceManager.getAnchor("key_last_music_backup_time"));

        ScheduleTaskManager.scheduleDelayed(app, "music_backup", 0L);
        TestSupport.waitFor(() -> SharePreferenceManager.getAnchor("key_last_music_backup_time") > 0);
        TestSupport.waitFor(() -> MBackupRestoreHelper.getLastBackupTime() > 0);
    }

    @Test
    public void aClockBoundJobIsPutBackWhileTheServerTimeCheckFails() throws Exception {
        // The server time at install and at this start are one minute apart, under the 6 h the job asks.
        long now = System.currentTimeMillis();
        PreferenceStore.putLong("install_server_time", now - 60_000L);
        PreferenceStore.putLong("last_start_server_time", now);
        assertFalse(ServerTimeSync.isLocalTimeAccurate(6 * 3600 * 1000L));
        ScheduleTaskManager.registerHandler("real_status", data -> handled.add("real_status"));
        ScheduleTaskManager.scheduleDelayed(app, "real_status", 0L);
        java.util.UUID first = job("real_status").getId();

        // The run ends without its handler and replaces itself with the same job, an hour later.
        TestSupport.waitFor(() -> !first.equals(job("real_status").getId()));
        assertEquals(WorkInfo.State.ENQUEUED, job("real_status").getState());
        assertNotEquals(first, job("real_status").getId());
        assertTrue(handled.isEmpty());
    }
}
