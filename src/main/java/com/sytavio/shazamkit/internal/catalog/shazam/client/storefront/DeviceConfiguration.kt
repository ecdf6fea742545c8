package com.sytavio.shazamkit.internal.catalog.shazam.client.storefront

internal interface DeviceConfiguration {
    val country: String
    val language: String
}
