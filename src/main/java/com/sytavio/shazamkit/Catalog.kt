package com.sytavio.shazamkit

/**
 * What a signature is matched against, with the signature lengths it accepts.
 */
abstract class Catalog internal constructor() {
    open val minimumQuerySignatureDurationInMs: Long = 3_000L
    open val maximumQuerySignatureDurationInMs: Long = 12_000L
}
