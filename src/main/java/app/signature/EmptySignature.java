package app.signature;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A singleton {@link Key} that won't update the
 * {@link java.security.MessageDigest} it's provided in
 * {@link #updateDiskCacheKey(MessageDigest)}
 */
public final class EmptySignature implements Key {

  private EmptySignature() {
  }

  /**
   * Single shared instance. No equals is defined, so identity comparison is enough.
   */
  private static final EmptySignature INSTANCE = new EmptySignature();

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
