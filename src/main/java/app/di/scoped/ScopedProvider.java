/*
 * Wraps another Provider so its value is fetched once and the same object is returned by every
 * later get(). of() rejects a null delegate and hands back an existing ScopedProvider unchanged,
 * so wrappers never nest.
 */
package app.di.scoped;

import com.google.android.datatransport.runtime.dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ScopedProvider implements Provider {
    private static final Object UNINITIALIZED = new Object();
    /**
     * Holds the sentinel until the first fetch stores a value; volatile so the unlocked read in
     * get() sees a value written under the lock.
     */
    private volatile Object cachedValue = UNINITIALIZED;
    private volatile Provider delegate;

    private ScopedProvider(Provider delegate) {
        this.delegate = delegate;
    }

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
        Object result = this.cachedValue;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = this.cachedValue;
                if (result == UNINITIALIZED) {
                    result = this.delegate.get();
                    // Re-reads cachedValue because delegate.get() may have re-entered this get()
                    // on the same thread and stored a value; the two results must then be the same
                    // instance, else IllegalStateException.
                    this.cachedValue = checkNotRecursive(this.cachedValue, result);
                    // The delegate is released once a value is stored, since cachedValue no longer
                    // equals the sentinel and no path reads it again.
                    this.delegate = null;
                }
            }
        }
        return result;
    }

    private static Object checkNotRecursive(Object currentInstance, Object newInstance) {
        if (currentInstance == UNINITIALIZED || currentInstance == newInstance) {
            return newInstance;
        }
        throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + currentInstance + " & " + newInstance + ". This is likely due to a circular dependency.");
    }
}
