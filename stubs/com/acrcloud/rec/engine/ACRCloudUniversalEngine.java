// Stand-in for the ACRCloud SDK's native engine (the vendor SDK and its libACRCloudUniversalEngine.so
// are not served). Only its raw ALSA capture calls are used; the capture card is a device, so this
// stand-in opens none: init gives the 0 handle that callers treat as "not opened".
package com.acrcloud.rec.engine;

public class ACRCloudUniversalEngine {

    public static long native_tinyalsa_init(int card, int device, int channels, int sampleRate,
                                            int periodSize, int periodCount, int format) {
        return 0;
    }

    public static int native_tinyalsa_get_buffer_size(long handle) {
        return 0;
    }

    public static byte[] native_tinyalsa_read(long handle, int size) {
        return null;
    }

    public static void native_tinyalsa_release(long handle) {
    }
}
