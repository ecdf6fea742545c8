/*
 * Singleton injector that builds a new CombiningCountryResolver on each call from two resolvers,
 * FromCountryResolver and FromLanguageResolver.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront;

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.CombiningCountryResolver;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.CountryResolver;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.FromCountryResolver;
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.FromLanguageResolver;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class CountryResolverInjector {
    public static final CountryResolverInjector INSTANCE = new CountryResolverInjector();

    private CountryResolverInjector() {

    }

    public final CountryResolver countryResolver() {
        // The list keeps this order, FromCountryResolver first and FromLanguageResolver second,
        // and CombiningCountryResolver receives them in that order.
        List list = CollectionsKt.listOf(new CountryResolver[]{new FromCountryResolver(), new FromLanguageResolver()});
        return new CombiningCountryResolver(list);
    }
}
