package com.sytavio.shazamkit.internal.catalog.shazam.server.model

/**
 * The match response: the matched ids with the service's hints, and the resources they refer to.
 */
internal data class ResponseBody(val results: Results?, val resources: Resources?)

internal data class Results(val matches: List<Match>?, val exceptions: List<Exceptions>?, val retry: Retry?)

internal data class Match(val id: String?)

/**
 * A no-match reason: sh.001 an invalid signature, sh.002 an invalid signature duration.
 */
internal data class Exceptions(val code: String?)

internal data class Retry(val retryInMilliseconds: Long?, val recordingIntermissionInMilliseconds: Long?)
