package com.sytavio.shazamkit.internal.injector.catalog.shazam.client

import com.sytavio.shazamkit.internal.catalog.shazam.client.BaseUrlProvider

/**
 * The match service's base address is a setting: the system property shazamkit.base_url, read on
 * each client build (a local match server by default).
 */
internal object BaseUrlProviderInjector {
    const val BASE_URL_PROPERTY = "shazamkit.base_url"
    private const val DEFAULT_BASE_URL = "http://localhost:8790/"

    fun baseUrlProvider(): BaseUrlProvider = BaseUrlProvider { System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) }
}
