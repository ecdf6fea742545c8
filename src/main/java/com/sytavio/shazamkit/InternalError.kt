package com.sytavio.shazamkit

enum class InternalError {
    ERROR_LOADING_SHAZAM_CORE,
    OUT_OF_MEMORY,
}
