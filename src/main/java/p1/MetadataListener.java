/*
 * Callback interface receiving a double progress value and a MediaMetadata2 instance.
 */
package p1;

public interface MetadataListener {
    void onProgress(double progress);

    void onMetadata(MediaMetadata2 metadata);
}
