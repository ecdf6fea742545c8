package app.transport;

import java.util.concurrent.Executor;

import app.di.scoped.ScopedProviderApi;

import backends.BackendLookup;

import inject.ValueProvider;

import storage.EventStorage;

import sync.CriticalSectionGuard;

import uploads.UploadScheduler;

/**
 * Builds a DefaultScheduler from five providers that are resolved only when get is called.
 */
public final class SchedulerFactory implements ScopedProviderApi {

    private final ValueProvider executorProvider;
    private final ValueProvider backendRegistryProvider;
    private final ValueProvider workInitializerProvider;
    private final ValueProvider eventStoreProvider;
    private final ValueProvider guardProvider;

    /**
     * All five parameters share one type, so swapping two still compiles. The order must match the
     * casts in get.
     */
    public SchedulerFactory(ValueProvider executorProvider, ValueProvider backendRegistryProvider, ValueProvider workInitializerProvider, ValueProvider eventStoreProvider, ValueProvider guardProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.workInitializerProvider = workInitializerProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.guardProvider = guardProvider;
    }

    public static SchedulerFactory create(ValueProvider executor, ValueProvider registrar, ValueProvider initializer, ValueProvider storage, ValueProvider guard) {
        return new SchedulerFactory(executor, registrar, initializer, storage, guard);
    }

    /**
     * Static so a scheduler can be built from already resolved values without a factory instance.
     */
    public static DefaultScheduler newDefaultScheduler(Executor executor, BackendLookup registrar, UploadScheduler initializer, EventStorage storage, CriticalSectionGuard guard) {
        return new DefaultScheduler(executor, registrar, initializer, storage, guard);
    }

    @Override
    public DefaultScheduler get() {
        return newDefaultScheduler((Executor) executorProvider.get(), (BackendLookup) backendRegistryProvider.get(), (UploadScheduler) workInitializerProvider.get(), (EventStorage) eventStoreProvider.get(), (CriticalSectionGuard) guardProvider.get());
    }
}
