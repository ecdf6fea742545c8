package com.sytavio.shazamkit

sealed class MatchResult {
    data class ShazamMatched(val matches: List<ShazamMatch>, val signature: Signature) : MatchResult()
    data class ShazamNoMatch(val signature: Signature) : MatchResult()
    data class ShazamError(val exception: ShazamKitMatchException, val signature: Signature?) : MatchResult()
}
