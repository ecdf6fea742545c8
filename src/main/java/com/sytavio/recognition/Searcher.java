/*
 * Bridges Java to a native recognition engine: the static block loads the native libraries, the
 * constructor builds native state from database byte arrays, search matches a recording, and close
 * frees that state.
 */
package com.sytavio.recognition;

import java.io.Closeable;

public class Searcher implements Closeable {
    private long opaque;

    public static class Result {
        public Result(long id, float offset_seconds, float tskew, float fskew) {
            this.id = id;
            this.offset_seconds = offset_seconds;
            this.tskew = tskew;
            this.fskew = fskew;
        }

        public long id;
        public float offset_seconds, tskew, fskew;
    }

    public enum Density {
        High,
        Low,
        SuperLow
    }

    public static final String[] libToLoad = {"c++_shared", "sigx"};
    private static boolean loaded = false;
    static {
        try {
            for (String lib : libToLoad) {
                System.loadLibrary(lib);
            }
            loaded = true;
        } catch (Throwable err) {
            loaded = false;
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public Searcher(byte[][] dbData, Density density) {
        // Passes the ordinal, so reordering Density changes what native code receives.
        construct(dbData, density.ordinal());
    }

    private native void construct(byte[][] dbData, int density);
    private native void deconstruct();

    @Override
    public void close() {
        deconstruct();
    }

    public native Result search(byte[] recording);
}
