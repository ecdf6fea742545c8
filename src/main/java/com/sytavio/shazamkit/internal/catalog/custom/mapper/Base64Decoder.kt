package com.sytavio.shazamkit.internal.catalog.custom.mapper

import android.util.Base64

/**
 * Decodes one base64 custom-catalog entry.
 */
internal object Base64Decoder : (String) -> ByteArray {
    override fun invoke(encoded: String): ByteArray = Base64.decode(encoded, Base64.DEFAULT)
}
