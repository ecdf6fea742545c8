/*
 * Tries each resolver lazily in list order and returns the first non-null country code, or null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

internal class CombiningCountryResolver(private val countryResolvers: List<CountryResolver>) :
    CountryResolver {
    override fun resolve(deviceConfiguration: DeviceConfiguration) =
        countryResolvers.asSequence().mapNotNull { it.resolve(deviceConfiguration) }.firstOrNull()
}
