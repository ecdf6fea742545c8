package scheduler;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.torlabex.whatsapp.sticker.schedule.AutoJobWorker;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Scheduled jobs by type: each type has a handler, and AutoJobWorker runs it when WorkManager
 * fires the job.
 */
public class ScheduleTaskManager {
    private static final Map<String, ScheduleTaskHandler> handlers = new ConcurrentHashMap<>();

    public static void registerHandler(String type, ScheduleTaskHandler handler) {
        handlers.put(type, handler);
    }

    public static ScheduleTaskHandler getHandler(String type) {
        return type == null ? null : handlers.get(type);
    }

    /** Runs the job of this type once, after delayMs; a job of the same type still waiting is replaced. */
    public static void scheduleDelayed(Context context, String type, long delayMs) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(AutoJobWorker.class)
                .setInputData(new Data.Builder().putString("type", type).build())
                .setInitialDelay(delayMs, TimeUnit.MILLISECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork("auto_job_" + type,
                ExistingWorkPolicy.REPLACE, request);
    }
}
