package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

internal interface CountryResolver {
    fun resolve(deviceConfiguration: DeviceConfiguration): CountryCode?
}
