/*
 * Schedules transport events. Each call to schedule moves to the executor, finds the backend named
 * by the transport context and lets that backend decorate the event. It then stores the event and
 * asks the work scheduler to schedule work, with both steps inside the synchronization guard's
 * critical section. The callback is told once per event, with null on success or with the
 * exception that stopped scheduling.
 */
package app.transport;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.TransportScheduleCallback;

import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.scheduling.Scheduler;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public class DefaultScheduler implements Scheduler {

    /**
     * Logs under the TransportRuntime class name, not this class.
     */
    private static final Logger LOGGER = Logger.getLogger(TransportRuntime.class.getName());

    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler workScheduler;
    private final EventStore eventStore;
    private final SynchronizationGuard guard;

    public DefaultScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.workScheduler = workScheduler;
        this.eventStore = eventStore;
        this.guard = guard;
    }

    @Override
    public void schedule(TransportContext transportContext, EventInternal event, final TransportScheduleCallback callback) {
        // Returns at once; lookup, decoration and storage all happen on the executor's thread.
        executor.execute(() -> scheduleEvent(transportContext, callback, event));
    }

    private void scheduleEvent(TransportContext transportContext, final TransportScheduleCallback callback, EventInternal event) {
        try {
            TransportBackend backend = backendRegistry.get(transportContext.getBackendName());
            // An unknown backend name is reported to the callback as an IllegalArgumentException,
            // and the event is not stored.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered", transportContext.getBackendName());
                LOGGER.warning(message);
                callback.onSchedule(new IllegalArgumentException(message));
            } else {
                final EventInternal finalEvent = backend.decorate(event);
                this.guard.runCriticalSection(() -> persistAndSchedule(transportContext, finalEvent));
                // Success is reported only after the critical section has returned.
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            LOGGER.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }

    private Object persistAndSchedule(TransportContext transportContext, EventInternal event) {
        // Persisting first means the scheduled work can find the event in the store; null is
        // returned only because the critical section must yield a value.
        eventStore.persist(transportContext, event);
        workScheduler.schedule(transportContext, 1);
        return null;
    }
}
