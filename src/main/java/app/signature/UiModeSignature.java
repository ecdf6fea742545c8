package app.signature;

import cachekey.Charsets;
import util.HashHelper;

import android.content.Context;
import android.content.res.Configuration;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A UI mode signature.
 */
public final class UiModeSignature implements Charsets {
  /**
   * Keeps only the night-mode bits of the configuration, so other uiMode changes do not alter the
   * key.
   */
  private final int uiMode;
  private final Charsets signature;

    private UiModeSignature(int uiMode, Charsets signature) {
    this.uiMode = uiMode;
    this.signature = signature;
  }

  /**
   * Combines the app-version signature with the current day/night mode. After a version change or
   * a theme switch, old keys no longer match.
   */
  public static Charsets ofContext(Context context) {
    Charsets signature = AppVersionSignature.getSignature(context);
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
    return HashHelper.combineHash(signature, uiMode);
  }

  @Override
  public void updateDigest(MessageDigest messageDigest) {
    signature.updateDigest(messageDigest);
    // Appends the mode as 4 big-endian bytes after the version signature's bytes, so the digest
    // differs per mode.
    messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
  }
}
