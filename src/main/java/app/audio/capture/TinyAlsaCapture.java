/*
 * Wraps a native audio capture stream behind a handle: open passes the stored card, device,
 * channel, rate, period and format settings to native_tinyalsa_init, and read, getBufferSize and
 * close then work on the handle it returns. A handle of 0 means not open, so read returns null,
 * getBufferSize returns 0 and close does nothing until open succeeds.
 */
package app.audio.capture;

import com.acrcloud.rec.engine.ACRCloudUniversalEngine;

public class TinyAlsaCapture extends ACRCloudUniversalEngine {
    private long nativeHandle = 0;
    private int card;
    private int device;
    private int channels;
    private int sampleRate;
    private int periodSize;
    private int periodCount;
    private int format;

    public TinyAlsaCapture(int card, int device, int channels, int sampleRate, int periodSize, int periodCount, int format) {
        this.card = card;
        this.device = device;
        this.channels = channels;
        this.sampleRate = sampleRate;
        this.periodSize = periodSize;
        this.periodCount = periodCount;
        this.format = format;
    }

    public int getBufferSize() {
        if (nativeHandle == 0) {
            return 0;
        }
        return native_tinyalsa_get_buffer_size(nativeHandle);
    }

    public boolean open() {
        nativeHandle = native_tinyalsa_init(card, device, channels, sampleRate, periodSize, periodCount, format);
        return nativeHandle != 0;
    }

    public byte[] read(int size) {
        if (nativeHandle == 0) {
            return null;
        }
        return native_tinyalsa_read(nativeHandle, size);
    }

    public void close() {
        if (nativeHandle == 0) {
            return;
        }
        native_tinyalsa_release(nativeHandle);
        // Resetting to 0 turns a second close into a no-op and lets open be called again.
        nativeHandle = 0;
    }
}
