package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import java.io.InputStream

internal interface CustomCatalogInflater {
    /**
     * Suspend form: the read catalog comes back as a RawCustomCatalog through the continuation.
     */
    suspend fun inflate(stream: InputStream): RawCustomCatalog
}
