package com.sytavio.shazamkit

interface Session {
    suspend fun match(signature: Signature): MatchResult
}
