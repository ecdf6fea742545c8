package com.sytavio.shazamkit.internal.session

import com.sytavio.shazamkit.AudioSampleRateInHz

/**
 * Calculates the duration in milliseconds of a provided piece of audio based on its PCM Sample Rate and Encoding.
 */
public class AudioDurationCalculator(private val audioSampleRateInHz: AudioSampleRateInHz) : (Int) -> Long {

    override fun invoke(pcmData: Int): Long {
        // The byte count is halved into 16-bit samples, with integer division. Example: 32000
        // bytes at 16000 Hz gives 16000 samples, which is 1000 ms.
        return ((pcmData / 2) * 1000 / audioSampleRateInHz.value).toLong()
    }
}
