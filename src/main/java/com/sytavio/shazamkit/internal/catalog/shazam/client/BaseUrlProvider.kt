package com.sytavio.shazamkit.internal.catalog.shazam.client

internal fun interface BaseUrlProvider {
    fun provideBaseUrl(): String
}
