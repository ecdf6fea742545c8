/*
 * Injection provider for DefaultScheduler. It holds five untyped providers, and on each get it
 * resolves every one, casts each to the type the scheduler's constructor takes and builds a new
 * scheduler, so nothing is cached here.
 */
package app.transport;

import java.util.concurrent.Executor;

import app.di.scoped.ScopedProviderApi;

import com.google.android.datatransport.runtime.backends.BackendRegistry;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public final class SchedulerFactory implements ScopedProviderApi {

    /**
     * The providers are raw, so each must yield the type it is cast to in get; a wrong type fails
     * there with a ClassCastException.
     */
    private final Provider executorProvider;
    private final Provider backendRegistryProvider;
    private final Provider workSchedulerProvider;
    private final Provider eventStoreProvider;
    private final Provider guardProvider;

    public SchedulerFactory(Provider executorProvider, Provider backendRegistryProvider, Provider workSchedulerProvider, Provider eventStoreProvider, Provider guardProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.workSchedulerProvider = workSchedulerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    public static SchedulerFactory create(Provider executor, Provider backendRegistry, Provider workScheduler, Provider eventStore, Provider guard) {
        return new SchedulerFactory(executor, backendRegistry, workScheduler, eventStore, guard);
    }

    /**
     * Can also be called directly with dependencies that are already built, without going through
     * the providers.
     */
    public static DefaultScheduler newDefaultScheduler(Executor executor, BackendRegistry backendRegistry, WorkScheduler workScheduler, EventStore eventStore, SynchronizationGuard guard) {
        return new DefaultScheduler(executor, backendRegistry, workScheduler, eventStore, guard);
    }

    @Override
    public DefaultScheduler get() {
        // Arguments follow the constructor's order: executor, backend registry, work scheduler,
        // event store, guard.
        return newDefaultScheduler((Executor) executorProvider.get(), (BackendRegistry) backendRegistryProvider.get(), (WorkScheduler) workSchedulerProvider.get(), (EventStore) eventStoreProvider.get(), (SynchronizationGuard) guardProvider.get());
    }
}
