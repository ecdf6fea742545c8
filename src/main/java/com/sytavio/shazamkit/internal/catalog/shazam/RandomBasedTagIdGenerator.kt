package com.sytavio.shazamkit.internal.catalog.shazam

import com.sytavio.shazamkit.internal.catalog.TagId
import com.sytavio.shazamkit.internal.catalog.TagIdGenerator
import java.util.UUID

internal object RandomBasedTagIdGenerator : TagIdGenerator {
    override fun generate(): TagId = TagId(UUID.randomUUID())
}
