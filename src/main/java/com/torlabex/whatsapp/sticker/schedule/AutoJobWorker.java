/*
 * Runs a scheduled job in the background: it reads the "type" string from the input data and
 * passes the job to the handler that ScheduleTaskManager returns for that type. The handler runs
 * synchronously inside doWork. Two types depend on the device clock and are pushed back when the
 * clock cannot be trusted.
 */
package com.torlabex.whatsapp.sticker.schedule;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils;
import com.torlabex.whatsapp.sticker.util.ServerTimeSync;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import scheduler.ScheduleTaskHandler;
import scheduler.ScheduleTaskManager;

public class AutoJobWorker extends Worker {

    public AutoJobWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        String type = getInputData().getString("type");
        SLogger.du("execute auto task"
                , "type", type
                , "isEnvReady", FeatureSwitchUtils.isEligible() ? "envReady" : "envNotReady"
                , "FLUSH", "1"
        );

        // 如果本地时间不准确，延迟执行定时任务
        if (("real_status".equalsIgnoreCase(type) || "download_from_yt".equalsIgnoreCase(type))
                && !ServerTimeSync.isLocalTimeAccurate(6 * 3600 * 1000L)) {
            ScheduleTaskManager.scheduleDelayed(ThreadUtils.getContext(), type, 3600 * 1000L);
            SLogger.wu("local time is wrong, schedule task delay", "type", type);

            return ListenableWorker.Result.success();
        }

        ScheduleTaskHandler handler = ScheduleTaskManager.getHandler(type);
        if (handler != null) {
            handler.handle(getInputData());
            SLogger.d("handle auto schedule task, type: " + type);
        } else {
            SLogger.wu("cannot find schedule task handler", "type", type);
        }

        // All three paths return success, so a missing handler is only logged and never leads to a
        // retry.
        return ListenableWorker.Result.success();
    }
}
