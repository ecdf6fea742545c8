/*
 * Injection provider that builds the default SchedulerConfig from a Clock; get resolves the clock
 * from its provider and builds a new config on each call.
 */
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
    private final Provider clockProvider;

    public SchedulerConfigFactory(Provider clock) {
        this.clockProvider = clock;
    }

    @Override
    public SchedulerConfig get() {
        return provideSchedulerConfig((Clock) clockProvider.get());
    }

    public static SchedulerConfig provideSchedulerConfig(Clock clock) {
        // checkNotNull throws a NullPointerException if the library returns no config.
        return Preconditions.checkNotNull(SchedulerConfig.getDefault(clock));
    }

    /**
     * Static factory used in place of the constructor.
     */
    public static SchedulerConfigFactory create(Provider clock) {
        return new SchedulerConfigFactory(clock);
    }
}
