/*
 * Picks a SessionMatcher for a Catalog by its runtime type. A remote catalog gets a remote matcher
 * built from its developer token provider and a device configuration derived from its locale. A
 * custom catalog is accepted only when it is also a LocalSearcher, which goes straight to the
 * local matcher. Every other catalog fails with UnsupportedCatalogException, so callers must
 * expect that exception.
 */
package com.sytavio.shazamkit.internal.catalog

import com.sytavio.shazamkit.Catalog
import com.sytavio.shazamkit.CustomCatalog
import com.sytavio.shazamkit.RemoteCatalog
import com.sytavio.shazamkit.internal.catalog.custom.LocalSearcher
import com.sytavio.shazamkit.internal.injector.catalog.shazam.client.storefront.DeviceConfigurationInjector
import com.sytavio.shazamkit.internal.injector.session.fixed.SessionMatcherInjector
import com.sytavio.shazamkit.internal.session.fixed.MatcherProvider
import com.sytavio.shazamkit.internal.session.fixed.SessionMatcher

internal class CatalogBasedMatcherProvider : MatcherProvider {
    /**
     * Remote catalogs match through the developer token plus device configuration; any catalog type besides remote
     * or local searcher throws UnsupportedCatalogException.
     */
    override fun provideMatcher(catalog: Catalog): SessionMatcher {
        return when (catalog) {
            is RemoteCatalog -> SessionMatcherInjector.remoteMatcher(
                catalog.developerTokenProvider,
                DeviceConfigurationInjector.deviceConfiguration(catalog.locale)
            )
            is CustomCatalog -> {
                // The nested check gives custom catalogs that cannot search locally their own
                // error message.
                when (catalog) {
                    is LocalSearcher -> SessionMatcherInjector.localMatcher(catalog)
                    else -> throw UnsupportedCatalogException(
                        "Custom catalog not a Local Searcher"
                    )
                }
            }
            else -> throw UnsupportedCatalogException("Unsupported Catalog")
        }
    }
}
