/*
 * Builds the session matchers that sit at the top of the recognition chain: matcher, then use
 * case, then client. A local matcher searches a caller-supplied LocalSearcher, and a remote
 * matcher uses a developer token provider and device configuration. Both variants get the same two
 * mappers. One turns a match into matched media items, and the other turns a recognition error
 * into a ShazamKit match exception. So the two differ only in the recognition use case they wrap.
 * Every call builds a whole new chain.
 */
package com.sytavio.shazamkit.internal.injector.session.fixed

import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.catalog.shazam.client.storefront.DeviceConfiguration
import com.sytavio.shazamkit.internal.injector.catalog.RecognitionUseCaseInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.MatchToMatchedMediaItemsMapperInjector
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.mapper.RecognitionErrorToShazamKitMatchExceptionMapperInjector
import com.sytavio.shazamkit.internal.session.fixed.RecognitionUseCaseBasedSessionMatcher
import com.sytavio.shazamkit.internal.session.fixed.SessionMatcher
import com.sytavio.shazamkit.DeveloperTokenProvider
import java.net.MalformedURLException

/**
 * Holds no state. remoteMatcher declares MalformedURLException because it builds the remote use
 * case and client, whose factories declare it. localMatcher declares no exception.
 */
internal object SessionMatcherInjector {

    // region localMatcher
    fun localMatcher(catalog: LocalSearcher): SessionMatcher = RecognitionUseCaseBasedSessionMatcher(
        recognitionUseCase = RecognitionUseCaseInjector.localRecognitionUseCase(catalog = catalog),
        mapMatchToMatchedMediaItem = MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper(),
        mapRecognitionErrorToShazamKitMatchException = RecognitionErrorToShazamKitMatchExceptionMapperInjector.INSTANCE.recognitionErrorToShazamKitMatchExceptionMapper(),
    )
    // endregion

    // region remoteMatcher
    @Throws(MalformedURLException::class)
    fun remoteMatcher(
        developerTokenProvider: DeveloperTokenProvider,
        deviceConfiguration: DeviceConfiguration,
    ): SessionMatcher = RecognitionUseCaseBasedSessionMatcher(
        recognitionUseCase = RecognitionUseCaseInjector.remoteRecognitionUseCase(
            developerTokenProvider = developerTokenProvider,
            deviceConfiguration = deviceConfiguration,
        ),
        mapMatchToMatchedMediaItem = MatchToMatchedMediaItemsMapperInjector.INSTANCE.matchToMatchedMediaItemsMapper(),
        mapRecognitionErrorToShazamKitMatchException = RecognitionErrorToShazamKitMatchExceptionMapperInjector.INSTANCE.recognitionErrorToShazamKitMatchExceptionMapper(),
    )
    // endregion
}
