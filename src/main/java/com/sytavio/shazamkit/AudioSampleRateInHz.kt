package com.sytavio.shazamkit

/**
 * The PCM sample rates the signature core accepts.
 */
enum class AudioSampleRateInHz(val value: Int) {
    SAMPLE_RATE_16000(16_000),
    SAMPLE_RATE_32000(32_000),
    SAMPLE_RATE_44100(44_100),
    SAMPLE_RATE_48000(48_000),
}
