/*
 * Builds the store front provider for remote recognition by combining the caller's device
 * configuration with a country resolver from its injector.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceBasedStoreFrontProvider
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.StoreFrontProvider

internal object StoreFrontProviderInjectorInjector {

    /**
     * Constructs a new provider on every call; no instance is cached.
     */
    fun storeFrontProvider(deviceConfiguration: DeviceConfiguration): StoreFrontProvider =
        DeviceBasedStoreFrontProvider(
            deviceConfiguration = deviceConfiguration,
            countryResolver = CountryResolverInjector.INSTANCE.countryResolver(),
        )
}
