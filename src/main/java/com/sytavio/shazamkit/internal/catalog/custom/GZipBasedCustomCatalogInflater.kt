/*
 * Decompresses a raw-deflate, line-oriented catalog stream and sorts each decoded line into media
 * items or raw signatures. Each line goes through the injected mapping function. The two lists
 * fill on the IO dispatcher and are returned together as a RawCustomCatalog once the whole stream
 * is read.
 */
package com.sytavio.shazamkit.internal.catalog.custom

import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithMediaItem
import com.sytavio.shazamkit.internal.catalog.custom.model.IdWithRawSignature
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalog
import com.sytavio.shazamkit.internal.catalog.custom.model.RawCustomCatalogEntry

import java.io.BufferedReader
import java.io.InputStream
import java.io.InputStreamReader
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class GZipBasedCustomCatalogInflater internal constructor(
    private val mapStringToRawCustomCatalogEntry: (String) -> RawCustomCatalogEntry
) : CustomCatalogInflater {

    override suspend fun inflate(stream: InputStream): RawCustomCatalog {
        val idWithMediaItems = mutableListOf<IdWithMediaItem>()
        val idWithRawSignatures = mutableListOf<IdWithRawSignature>()
        withContext(Dispatchers.IO) {
            val inflater = Inflater(
                true //nowrap: raw deflate data without a zlib header
            )
            try {
                // forEachLine closes the reader chain when done, which also closes the caller's
                // stream.
                BufferedReader(
                    InputStreamReader(
                        InflaterInputStream(
                            stream, inflater
                        )
                    )
                ).forEachLine {
                    // Entries matching neither type are not kept. An exception from the mapper
                    // ends the read and propagates out of inflate.
                    when (val entry = mapStringToRawCustomCatalogEntry.invoke(it)) {
                        is IdWithMediaItem -> idWithMediaItems += entry
                        is IdWithRawSignature -> idWithRawSignatures += entry
                    }
                }
            } finally {
                // Releases the Inflater's native memory even when reading or mapping throws.
                inflater.end()
            }
        }

        return RawCustomCatalog(idWithMediaItems.toList(), idWithRawSignatures.toList())
    }
}
