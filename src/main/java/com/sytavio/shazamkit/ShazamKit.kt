package com.sytavio.shazamkit

import com.sytavio.shazamkit.internal.catalog.CatalogBasedMatcherProvider
import com.sytavio.shazamkit.internal.session.SigxBasedSignatureGenerator
import com.sytavio.shazamkit.internal.session.fixed.MatcherBasedSession
import com.sytavio.shazamkit.internal.session.streaming.ingestion.MatcherBasedStreamingSession
import java.util.Locale

/**
 * Entry point of the kit: catalogs, signature generators, and one-shot or streaming sessions.
 */
object ShazamKit {

    fun createShazamCatalog(developerTokenProvider: DeveloperTokenProvider, locale: Locale? = null): Catalog =
        RemoteCatalog(developerTokenProvider, locale)

    suspend fun createSignatureGenerator(
        audioSampleRateInHz: AudioSampleRateInHz,
    ): ShazamKitResult<ShazamKitException, SignatureGenerator> =
        SigxBasedSignatureGenerator.create(audioSampleRateInHz)

    suspend fun createSession(catalog: Catalog): ShazamKitResult<ShazamKitException, Session> =
        MatcherBasedSession.create(catalog, CatalogBasedMatcherProvider())

    suspend fun createStreamingSession(
        catalog: Catalog,
        audioSampleRateInHz: AudioSampleRateInHz,
        readBufferSize: Int,
    ): ShazamKitResult<ShazamKitException, StreamingSession> =
        MatcherBasedStreamingSession.create(catalog, audioSampleRateInHz, readBufferSize)
}
