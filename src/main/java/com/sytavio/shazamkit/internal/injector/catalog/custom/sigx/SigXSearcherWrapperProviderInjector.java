/*
 * Singleton injector whose sigXSearcherWrapperProvider returns a fresh SigXSearcherWrapperProvider
 * on each call, exposed only as a OneArgFunction.
 */
package com.sytavio.shazamkit.internal.injector.catalog.custom.sigx;

import app.functions.OneArgFunction;

import com.sytavio.shazamkit.internal.catalog.custom.sigx.SigXSearcherWrapperProvider;

public final class SigXSearcherWrapperProviderInjector {
    public static final SigXSearcherWrapperProviderInjector INSTANCE = new SigXSearcherWrapperProviderInjector();

    private SigXSearcherWrapperProviderInjector() {
    }

    public final OneArgFunction sigXSearcherWrapperProvider() {
        return new SigXSearcherWrapperProvider();
    }
}
