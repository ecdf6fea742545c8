/*
 * Both methods start an engine load on the primary archive path with the download force flag set;
 * only the second reports progress and results to a caller.
 */
package app.engine;

public abstract class EngineLoader {

    public static void load() {
        FfmpegEngineManager.getInstance().load(false, true, null);
    }

    public static void loadWithCallback(EngineCallback callback) {
        FfmpegEngineManager.getInstance().load(false, true, callback);
    }
}
