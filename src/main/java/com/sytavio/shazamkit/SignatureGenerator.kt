package com.sytavio.shazamkit

interface SignatureGenerator {
    fun append(buffer: ByteArray, length: Int, timestamp: Long)
    fun generateSignature(): Signature
}
