/*
 * Builds a RetryMatcher whose recognition use case is picked by the kind of catalog passed in.
 * retryMatcher asks getUseCaseFor for that use case first. It then joins the use case with the
 * streaming signature generator, the result and error mappers and the random tag id generator. An
 * unsupported catalog throws from getUseCaseFor, so no matcher is built in that case.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition

import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.UnsupportedCatalogException
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.RandomBasedTagIdGenerator
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionResultToMatchResultMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector
import com.sytavio.shazamkit.internal.session.streaming.StreamingSignatureGenerator
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.ShazamServiceBasedRetryMatcher
import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.RemoteCatalog

internal object RetryMatcherInjector {
    private fun getUseCaseFor(catalog: Catalog): RecognitionUseCase {
        // Remote catalogs are checked first. A custom catalog is accepted only when the same
        // object also implements LocalSearcher, and the catalog itself is then passed as the
        // searcher.
        return when (catalog) {
            is RemoteCatalog -> {
                // The device configuration is built from the catalog's locale on each call and is
                // passed alongside the catalog's developer token provider.
                RecognitionUseCaseInjector.remoteRecognitionUseCase(
                    developerTokenProvider = catalog.developerTokenProvider,
                    deviceConfiguration = DeviceConfigurationInjector.deviceConfiguration(catalog.locale)
                )
            }
            is CustomCatalog -> {
                when (catalog) {
                    is LocalSearcher -> RecognitionUseCaseInjector.localRecognitionUseCase(catalog)
                    else -> throw UnsupportedCatalogException("Custom catalog not a Local Searcher")
                }
            }

            else -> throw UnsupportedCatalogException("Unsupported Catalog")
        }
    }

    /**
     * The same catalog is handed both to getUseCaseFor and to the matcher itself.
     */
    fun retryMatcher(streamingSignatureGenerator: StreamingSignatureGenerator, catalog: Catalog): RetryMatcher {
        return ShazamServiceBasedRetryMatcher(
            signatureGenerator = streamingSignatureGenerator,
            recognitionUseCase = getUseCaseFor(catalog),
            mapResponseToMatchResult = RecognitionResultToMatchResultMapperInjector.INSTANCE.recognitionResultToMatchResultMapper(),
            mapRecognitionErrorToShazamKitMatchException = RecognitionErrorToShazamKitMatchExceptionMapperInjector.INSTANCE.recognitionErrorToShazamKitMatchExceptionMapper(),
            tagIdGenerator = RandomBasedTagIdGenerator,
            catalog = catalog
        )
    }
}
