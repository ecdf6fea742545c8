/*
 * Returns the configuration's country as a CountryCode when it passes validation, otherwise null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

internal class FromCountryResolver: CountryResolver {
    override fun resolve(deviceConfiguration: DeviceConfiguration) =
        deviceConfiguration.country.takeIf { CountryCode.isValidCountryCode(it) }?.let { CountryCode(it) }
}
