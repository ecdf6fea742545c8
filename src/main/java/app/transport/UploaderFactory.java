package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import app.di.scoped.ProvisionChecks;
import app.di.scoped.ScopedProviderApi;

import inject.ValueProvider;

import storage.EventStorage;

import timing.TimeSource;

import uploads.UploadScheduler;

public final class UploaderFactory implements ScopedProviderApi {
    private final ValueProvider contextProvider;
    private final ValueProvider eventStoreProvider;
    private final ValueProvider configProvider;
    private final ValueProvider clockProvider;

    /**
     * All four are ValueProviders, so argument order must match the casts in get. A swap compiles
     * and fails only at runtime.
     */
    public UploaderFactory(ValueProvider contextProvider, ValueProvider eventStoreProvider, ValueProvider configProvider, ValueProvider clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static UploaderFactory create(ValueProvider context, ValueProvider eventStore, ValueProvider config, ValueProvider clock) {
        return new UploaderFactory(context, eventStore, config, clock);
    }

    public static UploadScheduler provideUploader(Context context, EventStorage storage, SchedulerConfig config, TimeSource clock) {
        return ProvisionChecks.checkProvided(UploadSchedulers.create(context, storage, config, clock));
    }

    @Override
    public UploadScheduler get() {
        // All four providers are resolved on each call, and nothing is cached here. Each must
        // yield the cast type, or a ClassCastException is thrown.
        return provideUploader((Context) contextProvider.get(), (EventStorage) eventStoreProvider.get(), (SchedulerConfig) configProvider.get(), (TimeSource) clockProvider.get());
    }
}
