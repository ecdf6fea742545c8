package com.sytavio.shazamkit

import kotlinx.coroutines.flow.Flow

interface StreamingSession {
    fun matchStream(audioData: ByteArray, lengthInBytes: Int, timestampInMs: Long)
    fun recognitionResults(): Flow<MatchResult>
}
