package com.sytavio.shazamkit.internal

interface TimeProvider {
    val nowMs: Long
}
