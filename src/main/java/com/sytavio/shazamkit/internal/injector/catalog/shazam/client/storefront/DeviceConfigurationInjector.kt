package com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront

import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.LocaleBasedDeviceConfiguration
import java.util.Locale

internal object DeviceConfigurationInjector {
    /**
     * The catalog's locale when it has one, else the device default read on each use.
     */
    fun deviceConfiguration(presetLocale: Locale?): DeviceConfiguration =
        LocaleBasedDeviceConfiguration(DefaultLocale, presetLocale)
}
