/*
 * Turns the resolver's country code for the device configuration into a StoreFront, using id "-"
 * when no country resolves.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

internal class DeviceBasedStoreFrontProvider(
    private val deviceConfiguration: DeviceConfiguration,
    private val countryResolver: CountryResolver,
) : StoreFrontProvider {
    override fun provideStoreFront() = countryResolver.resolve(deviceConfiguration)?.let { StoreFront(it.code) } ?: FALLBACK_STOREFRONT

    private companion object {
        val FALLBACK_STOREFRONT = StoreFront(id = "-")
    }
}
