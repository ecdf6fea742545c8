/*
 * Builds the streaming session matcher for one catalog, choosing an intermission-aware
 * implementation that joins a retry matcher with a signature producer.
 */
package com.sytavio.shazamkit.internal.injector.session.streaming.recognition

import com.sytavio.shazamkit.internal.session.streaming.ingestion.SignatureProducer
import com.sytavio.shazamkit.internal.session.streaming.recognition.IntermissionAwareStreamingSessionMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.RetryMatcher
import com.sytavio.shazamkit.internal.session.streaming.recognition.StreamingSessionMatcher
import kotlinx.coroutines.Dispatchers
import com.sytavio.shazamkit.Catalog

internal object StreamingSessionMatcherInjector {
    fun streamingSessionMatcher(
        catalog: Catalog,
        retryMatcher: RetryMatcher,
        signatureProducer: SignatureProducer
    ): StreamingSessionMatcher {
        // Dispatchers.Default is fixed here, so callers cannot choose the dispatcher passed to the
        // matcher.
        return IntermissionAwareStreamingSessionMatcher(
            catalog = catalog,
            retryMatcher = retryMatcher,
            signatureProducer = signatureProducer,
            dispatcher = Dispatchers.Default
        )
    }
}
