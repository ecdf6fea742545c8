/*
 * Injection provider for the WorkScheduler. On each get it resolves its raw providers, casts them
 * to the parameter types of provideUploader and builds a new JobInfoScheduler from the context,
 * event store and scheduler config.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import app.di.scoped.ScopedProviderApi;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;

import com.google.android.datatransport.runtime.time.Clock;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;

public final class UploaderFactory implements ScopedProviderApi {
    private final Provider contextProvider;
    private final Provider eventStoreProvider;
    private final Provider configProvider;
    private final Provider clockProvider;

    public UploaderFactory(Provider contextProvider, Provider eventStoreProvider, Provider configProvider, Provider clockProvider) {
        this.contextProvider = contextProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static UploaderFactory create(Provider context, Provider eventStore, Provider config, Provider clock) {
        return new UploaderFactory(context, eventStore, config, clock);
    }

    public static WorkScheduler provideUploader(Context context, EventStore storage, SchedulerConfig config, Clock clock) {
        // checkNotNull passes the new scheduler straight through, since a freshly constructed
        // object is never null.
        return Preconditions.checkNotNull(new JobInfoScheduler(context, storage, config));
    }

    @Override
    public WorkScheduler get() {
        // A provider that yields the wrong type fails here with a ClassCastException.
        return provideUploader((Context) contextProvider.get(), (EventStore) eventStoreProvider.get(), (SchedulerConfig) configProvider.get(), (Clock) clockProvider.get());
    }
}
