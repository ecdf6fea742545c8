package com.sytavio.shazamkit

import java.util.Locale

/**
 * The match service's catalog. The storefront comes from [locale], or the device's when null.
 */
class RemoteCatalog internal constructor(
    val developerTokenProvider: DeveloperTokenProvider,
    val locale: Locale?,
) : Catalog()
