/*
 * Creates a new AudioDurationCalculator for the given sample rate on each call, with no state
 * shared between calls.
 */
package com.sytavio.shazamkit.internal.injector.session

import com.sytavio.shazamkit.AudioSampleRateInHz
import com.sytavio.shazamkit.internal.session.AudioDurationCalculator

internal object AudioDurationCalculatorInjector {
    fun audioDurationCalculator(audioSampleRateInHz: AudioSampleRateInHz) = AudioDurationCalculator(audioSampleRateInHz = audioSampleRateInHz)
}
