/*
 * Derives the country from the language tag: "en_GB" becomes "en-GB" and gives "GB", while a bare
 * "en" gives an empty country, so the result is null.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

import java.util.Locale

internal class FromLanguageResolver: CountryResolver {
    override fun resolve(deviceConfiguration: DeviceConfiguration) =
        Locale.forLanguageTag(deviceConfiguration.language.replace("_", "-")).country
            .takeIf { CountryCode.isValidCountryCode(countryCode = it) }
            ?.let { CountryCode(code = it) }
}
