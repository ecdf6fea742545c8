package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import app.di.scoped.ScopedProviderApi;

import javax.inject.Provider;

import com.google.android.datatransport.runtime.time.Clock;

public final class SchedulerConfigFactory implements ScopedProviderApi {

    /**
     * This provider must yield a Clock. Any other type fails the cast in get.
     */
    private final Provider configProvider;

    public SchedulerConfigFactory(Provider config) {
        this.configProvider = config;
    }

    @Override
    public SchedulerConfig get() {
        // Resolves the provider on every call, and nothing is cached here.
        return provideSchedulerConfig((Clock) configProvider.get());
    }

    public static SchedulerConfig provideSchedulerConfig(Clock config) {
        return Preconditions.checkNotNull(SchedulerConfig.getDefault(config));
    }

    public static SchedulerConfigFactory create(Provider config) {
        return new SchedulerConfigFactory(config);
    }
}
