/*
 * Wraps a UUID in a typed identifier with data-class value equality.
 */
package com.sytavio.shazamkit.internal.catalog

import java.util.UUID

data class TagId(val value: UUID)
