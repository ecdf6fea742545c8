package app.transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import backends.BackendLookup;
import backends.EventBackend;

import storage.EventStorage;

import sync.CriticalSectionGuard;

import transportapi.ScheduleCallback;

import transportcore.EventContext;
import transportcore.PendingEvent;
import transportcore.RuntimeCore;

import uploads.UploadScheduler;

public class DefaultScheduler implements EventScheduler {

    /**
     * Logs under the RuntimeCore class name, not this class.
     */
    private static final Logger LOGGER = Logger.getLogger(RuntimeCore.class.getName());

    private final Executor executor;
    private final BackendLookup backendRegistry;
    private final UploadScheduler workScheduler;
    private final EventStorage eventStore;
    private final CriticalSectionGuard guard;

    public DefaultScheduler(Executor executor, BackendLookup backendRegistry, UploadScheduler workScheduler, EventStorage eventStore, CriticalSectionGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(EventContext transportContext, PendingEvent event, final ScheduleCallback callback) {
        // Runs on the executor, so results reach the caller only through the callback.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(EventContext transportContext, final ScheduleCallback callback, PendingEvent event) {
        try {
            EventBackend backend = backendRegistry.find(transportContext.backendName());
            // An unregistered backend is reported to the callback, and nothing is persisted.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", transportContext.backendName());
                LOGGER.warning(message);
                callback.onScheduled(new IllegalArgumentException(message));
            } else {
                // Decoration happens outside the guarded section. Only storing and upload
                // scheduling run under the guard.
                final PendingEvent finalEvent = backend.decorate(event);
                this.guard.runCritical(() -> persistAndSchedule(transportContext, finalEvent));
                callback.onScheduled(null);
            }
        } catch (Exception e) {
            // Any exception, including one from decorate or the guard, goes to the callback
            // instead of propagating to the executor.
            LOGGER.warning("Error scheduling event " + e.getMessage());
            callback.onScheduled(e);
        }
    }

    private Object persistAndSchedule(EventContext transportContext, PendingEvent event) {
        // Stored before the upload is scheduled, so the scheduled upload can see this event.
        eventStore.persist(transportContext, event);
        workScheduler.schedule(transportContext, 1);
        return null;
    }
}
