/*
 * Contract for a metadata recognizer that can be switched on, given a callback, run on one music
 * item, and cancelled.
 */
package app.music.metadata;

import android.content.Context;

import com.torlabex.download.engine.db.MusicItemInfo;

public interface Recognizer {
    boolean isEnabled();
    void setCallback(RecognizeCallback callback);
    void sync(Context ctx, MusicItemInfo info, RecognizeCallback callback);
    void cancel();
}
