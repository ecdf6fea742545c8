/*
 * Wraps a country code string and checks candidates against the ISO country codes from Locale plus
 * XK.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

import java.util.Locale

internal data class CountryCode(val code: String) {
    companion object {
        @Suppress("RedundantVisibilityModifier")
        private val SUPPORTED_USER_ASSIGNED_COUNTRY_CODES = hashSetOf("XK")

        @Suppress("RedundantVisibilityModifier")
        private val SUPPORTED_COUNTRY_CODES = (Locale.getISOCountries().toSet() + SUPPORTED_USER_ASSIGNED_COUNTRY_CODES)

        /**
         * The match is exact and case-sensitive: "US" passes, "us" fails, and null or blank
         * returns false.
         */
        fun isValidCountryCode(countryCode: String?) = !countryCode.isNullOrBlank()
                && SUPPORTED_COUNTRY_CODES.any { it == countryCode }
    }
}
