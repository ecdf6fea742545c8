package com.bullhead.equalizer;

/**
 * Stand-in for the AndroidEqualizer library (com.github.bullheadandplato, on JitPack only, not
 * served here): the shared manager that the app starts once. init() only marks it started; the
 * audio effects themselves are the library's and are not rebuilt.
 */
public final class EqualizerManager {
    private static final EqualizerManager INSTANCE = new EqualizerManager();

    private volatile boolean started;

    private EqualizerManager() {
    }

    public static EqualizerManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        started = true;
    }
}
