/*
 * Builds a session whose match calls ask the matcher provider for a matcher bound to the stored
 * catalog and pass it the signature. The create factory first readies a catalog that is a
 * LocalSearcher, and it always returns Success.
 */
package com.sytavio.shazamkit.internal.session.fixed

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.MatchResult
import com.sytavio.shazamkit.Session
import com.sytavio.shazamkit.ShazamKitException
import com.sytavio.shazamkit.ShazamKitResult
import com.sytavio.shazamkit.Signature
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher

internal class MatcherBasedSession(
        val catalog: Catalog,
        private val matcherProvider: MatcherProvider
) : Session {

    /**
     * The provider is asked again on every match call.
     */
    override suspend fun match(signature: Signature): MatchResult = matcherProvider
            .provideMatcher(catalog)
            .matchSignature(signature)

    companion object {
        internal suspend fun create(
            catalog: Catalog,
            matcherProvider: MatcherProvider
        ): ShazamKitResult<ShazamKitException, Session> {
            if (catalog is LocalSearcher) {
                catalog.prepareForRecognition()
            }
            return ShazamKitResult.Success(MatcherBasedSession(catalog, matcherProvider))

        }
    }
}
