package com.sytavio.shazamkit.internal.session.streaming.ingestion

internal interface ArrayCopyUtil {
    fun arrayCopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int)
}
