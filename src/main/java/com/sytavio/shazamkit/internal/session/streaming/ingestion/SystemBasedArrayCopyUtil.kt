/*
 * Implements ArrayCopyUtil by passing its arguments unchanged to System.arraycopy.
 */
package com.sytavio.shazamkit.internal.session.streaming.ingestion

internal object SystemBasedArrayCopyUtil : ArrayCopyUtil {
    override fun arrayCopy(src: ByteArray, srcPos: Int, dest: ByteArray, destPos: Int, length: Int) {
        System.arraycopy(src, srcPos, dest, destPos, length)
    }
}
