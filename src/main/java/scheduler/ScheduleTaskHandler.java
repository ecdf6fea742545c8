package scheduler;

import androidx.work.Data;

/** Runs one type of scheduled job with the data it was scheduled with. */
public interface ScheduleTaskHandler {
    void handle(Data data);
}
