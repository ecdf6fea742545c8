package app.di.scoped;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
    private static final Object UNINITIALIZED = new Object();
    /**
     * Must be volatile for the unlocked first read in get to see a fully published value.
     */
    private volatile Object cachedValue = UNINITIALIZED;
    private volatile Provider delegate;

    private ScopedProvider(Provider delegate) {
        this.delegate = delegate;
    }

    /**
     * An existing ScopedProvider is returned as is, so wrapping twice never adds a second cache
     * layer.
     */
    public static Provider of(Provider delegate) {
        Preconditions.checkNotNull(delegate);
        if (delegate instanceof ScopedProvider) {
            return delegate;
        }
        return new ScopedProvider(delegate);
    }

    // Double-checked locking: the delegate is queried at most once.
    @Override
    public Object get() {
        Object obj = this.cachedValue;
        Object obj2 = UNINITIALIZED;
        if (obj == obj2) {
            synchronized (this) {
                obj = this.cachedValue;
                if (obj == obj2) {
                    obj = this.delegate.get();
                    // The lock is reentrant, so a delegate that calls get again can store a value
                    // first. The outer result must match it or this throws.
                    this.cachedValue = checkNotRecursive(this.cachedValue, obj);
                    // Dropped after use, so the delegate is never called again and can be
                    // collected.
                    this.delegate = null;
                }
            }
        }
        return obj;
    }

    private static Object checkNotRecursive(Object obj, Object obj2) {
        if (obj == UNINITIALIZED || obj == obj2) {
            return obj2;
        }
        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + obj + " & " + obj2 + ". This is likely due to a circular dependency.");
    }
}
