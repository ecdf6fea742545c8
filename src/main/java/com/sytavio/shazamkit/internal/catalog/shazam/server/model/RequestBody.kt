package com.sytavio.shazamkit.internal.catalog.shazam.server.model

import com.google.gson.annotations.SerializedName

/**
 * The match request: one signature as a data URI.
 */
internal data class RequestBody(val signature: Signature)

internal data class Signature(@SerializedName("uri") val dataUri: String)
