package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import app.di.scoped.ProvisionChecks;
import app.di.scoped.ScopedProviderApi;

import inject.ValueProvider;

import timing.TimeSource;

public final class SchedulerConfigFactory implements ScopedProviderApi {

    /**
     * This provider must yield a TimeSource. Any other type fails the cast in get.
     */
    private final ValueProvider configProvider;

    public SchedulerConfigFactory(ValueProvider config) {
        this.configProvider = config;
    }

    @Override
    public SchedulerConfig get() {
        // Resolves the provider on every call, and nothing is cached here.
        return provideSchedulerConfig((TimeSource) configProvider.get());
    }

    public static SchedulerConfig provideSchedulerConfig(TimeSource config) {
        return ProvisionChecks.checkProvided(SchedulerConfigs.create(config));
    }

    public static SchedulerConfigFactory create(ValueProvider config) {
        return new SchedulerConfigFactory(config);
    }
}
