/*
 * Assembles recognition use cases, either over a caller-supplied LocalSearcher or over a remote
 * service reached with a developer token and device configuration. Each path builds its client
 * through RecognitionClientInjector and pairs it with mappers from their own injectors. The local
 * use case turns local recognitions into recognition results, and the remote one turns server
 * response bodies into recognition results. Both map client errors to recognition errors through
 * the same kind of mapper. Nothing is cached here: every call constructs a new use case and a new
 * client.
 */
package com.sytavio.shazamkit.internal.injector.catalog

import com.sytavio.shazamkit.internal.catalog.RecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.shazam.client.RemoteClientBasedRecognitionUseCase
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.injector.catalog.custom.mapper.LocalRecognitionToRecognitionResultMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.RecognitionClientInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionClientErrorToRecognitionErrorMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper.ResponseBodyToRecognitionResultMapperInjector
import com.sytavio.shazamkit.DeveloperTokenProvider
import java.net.MalformedURLException

/**
 * Holds no state. Only the remote factory declares MalformedURLException, passed up from
 * remoteRecognitionClient, which declares it too, so callers of remoteRecognitionUseCase must be
 * ready for it.
 */
internal object RecognitionUseCaseInjector {

    // region localRecognitionUseCase
    fun localRecognitionUseCase(catalog: LocalSearcher): RecognitionUseCase =
        LocalClientBasedRecognitionUseCase(
            recognitionClient = RecognitionClientInjector.localRecognitionClient(catalog = catalog),
            mapper = LocalRecognitionToRecognitionResultMapperInjector.INSTANCE.localRecognitionToRecognitionResultMapper(),
            recognitionClientErrorToRecognitionErrorMapper = RecognitionClientErrorToRecognitionErrorMapperInjector.INSTANCE.recognitionClientErrorToRecognitionErrorMapper(),
        )
    // endregion

    // region remoteRecognitionUseCase
    @Throws(MalformedURLException::class)
    fun remoteRecognitionUseCase(
        developerTokenProvider: DeveloperTokenProvider,
        deviceConfiguration: DeviceConfiguration,
    ): RecognitionUseCase = RemoteClientBasedRecognitionUseCase(
        recognitionClient = RecognitionClientInjector.remoteRecognitionClient(developerTokenProvider, deviceConfiguration),
        mapResponseBodyToRecognitionResult = ResponseBodyToRecognitionResultMapperInjector.INSTANCE.responseBodyToRecognitionResultMapper(),
        mapRecognitionClientErrorToRecognitionError = RecognitionClientErrorToRecognitionErrorMapperInjector.INSTANCE.recognitionClientErrorToRecognitionErrorMapper(),
    )
    // endregion
}
