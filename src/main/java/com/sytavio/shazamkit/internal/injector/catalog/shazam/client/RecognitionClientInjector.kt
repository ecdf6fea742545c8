/*
 * Builds the two recognition clients that the use case injector wraps. The local client runs
 * searches against the given LocalSearcher, with Dispatchers.Default passed as its dispatcher. The
 * remote client is Retrofit-based. It is built from a base URL provider, the caller's developer
 * token provider, a store front provider derived from the device configuration, and a mapper that
 * turns no-match errors into recognition client errors. Each call returns a freshly constructed
 * client.
 */
package com.sytavio.shazamkit.internal.injector.catalog.shazam.client

import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalRecognitionClient
import com.sytavio.shazamkit.internal.catalog.custom.client.LocalSearcherBasedLocalRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.client.RemoteRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.client.RetrofitBasedRemoteRecognitionClient
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.StoreFrontProviderInjectorInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.server.mapper.NoMatchExceptionErrorToRecognitionClientErrorMapperInjector
import com.sytavio.shazamkit.DeveloperTokenProvider
import java.net.MalformedURLException
import kotlinx.coroutines.Dispatchers

/**
 * Holds no state. remoteRecognitionClient declares MalformedURLException, which is the origin of
 * the same declaration on the use case and session matcher factories above it.
 */
internal object RecognitionClientInjector {

    // region localRecognitionClient
    fun localRecognitionClient(catalog: LocalSearcher): LocalRecognitionClient = LocalSearcherBasedLocalRecognitionClient(
        localSearcher = catalog,
        mainDispatcher = Dispatchers.Default,
    )
    // endregion

    // region remoteRecognitionClient
    @Throws(MalformedURLException::class)
    fun remoteRecognitionClient(
        developerTokenProvider: DeveloperTokenProvider,
        deviceConfiguration: DeviceConfiguration,
    ): RemoteRecognitionClient = RetrofitBasedRemoteRecognitionClient(
        baseUrlProvider = BaseUrlProviderInjector.baseUrlProvider(),
        developerTokenProvider = developerTokenProvider,
        storeFrontProvider = StoreFrontProviderInjectorInjector.storeFrontProvider(deviceConfiguration),
        mapNoMatchErrorsToRecognitionClientError = NoMatchExceptionErrorToRecognitionClientErrorMapperInjector.INSTANCE.noMatchExceptionErrorToRecognitionClientErrorMapper(),
    )
    // endregion
}
