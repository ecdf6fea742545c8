package app.repost;

/** Told whether an image reached the gallery. */
public interface SaveCallback {
    void onResult(boolean success);
}
