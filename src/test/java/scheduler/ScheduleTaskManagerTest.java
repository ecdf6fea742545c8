package scheduler;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.elrelor.TestSupport;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

/** A job queued at the app's start reaches its handler through WorkManager and AutoJobWorker. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTaskManagerTest {

    @Test
    public void queuedJobRunsItsHandlerWithItsType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CountDownLatch ran = new CountDownLatch(1);
        String[] type = new String[1];
        ScheduleTaskManager.registerHandler("test_job", data -> {
            type[0] = data.getString("type");
            ran.countDown();
        });

        ScheduleTaskManager.scheduleDelayed(app, "test_job", 0L);

        TestSupport.waitFor(() -> ran.getCount() == 0);
        assertEquals("test_job", type[0]);
    }
}
