/*
 * Raised when no matcher can be built for a given catalog.
 */
package com.sytavio.shazamkit.internal.catalog

internal class UnsupportedCatalogException(message: String) : Exception(message)
