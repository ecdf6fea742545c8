/*
 * Supplies country and language from the preset locale, otherwise from the default-locale
 * supplier, which is read again on every property access.
 */
package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

import java.util.Locale

internal class LocaleBasedDeviceConfiguration(
    private val getDefaultLocale: () -> Locale,
    private val presetLocale: Locale?
): DeviceConfiguration {
    override val country: String
        get() = (presetLocale ?: getDefaultLocale()).country

    override val language: String
        get() = (presetLocale?: getDefaultLocale()).language
}
