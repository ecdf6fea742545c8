package app.signature;

import cachekey.Charsets;

import java.security.MessageDigest;

/**
 * A singleton {@link Charsets} that won't update the
 * {@link java.security.MessageDigest} it's provided in
 * {@link #updateDigest(MessageDigest)}
 */
public final class EmptySignature implements Charsets {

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
  public void updateDigest(MessageDigest messageDigest) {
    // Do nothing.
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
