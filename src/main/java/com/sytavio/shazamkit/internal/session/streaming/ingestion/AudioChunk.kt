/*
 * Holds one chunk's bytes, its meaningful length and its millisecond timestamp.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

internal class AudioChunk(var meaningfulLengthInBytes: Int) {
    var timestampInMs: Long = 0
    var data: ByteArray = ByteArray(meaningfulLengthInBytes)
}
