/*
 * Combines the app version key with the night-mode bits of the current configuration, so day and
 * night resources get separate cache entries.
 */
package app.signature;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Util;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A UI mode signature.
 */
public final class UiModeSignature implements Key {
  private final int uiMode;
  private final Key signature;

    private UiModeSignature(int uiMode, Key signature) {
    this.uiMode = uiMode;
    this.signature = signature;
  }

  public static Key ofContext(Context context) {
    Key signature = AppVersionSignature.getSignature(context);
    // Keeps only the night bits and drops the UI mode type, so a change of device type does not
    // alter the key.
    int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    return new UiModeSignature(uiMode, signature);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof UiModeSignature) {
      UiModeSignature other = (UiModeSignature) o;
      return uiMode == other.uiMode && signature.equals(other.signature);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Util.hashCode(uiMode, signature.hashCode());
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    signature.updateDiskCacheKey(messageDigest);
    // Appends the mode as four big-endian bytes after the version key's bytes.
    messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
  }
}
