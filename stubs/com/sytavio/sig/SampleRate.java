// Stand-in for the native signature core's sample-rate type (libsigx is not served); see SigX.
package com.sytavio.sig;

public enum SampleRate {
    HZ_16000(16000),
    HZ_32000(32000),
    HZ_44100(44100),
    HZ_48000(48000);

    public final int hz;

    SampleRate(int hz) {
        this.hz = hz;
    }

    public static SampleRate fromInt(int hz) {
        for (SampleRate rate : values()) {
            if (rate.hz == hz) {
                return rate;
            }
        }
        throw new IllegalArgumentException("Unsupported sample rate " + hz);
    }
}
