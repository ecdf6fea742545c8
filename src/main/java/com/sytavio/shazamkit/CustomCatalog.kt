package com.sytavio.shazamkit

/**
 * A catalog matched on the device; only one that is also a LocalSearcher can be matched.
 */
abstract class CustomCatalog : Catalog()
