/*
 * Glide key wrapping a non-null object: equality and hash follow the object, and the disk key is
 * its toString bytes in Glide's key charset.
 */
package app.signature;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.util.Preconditions;

import androidx.annotation.NonNull;

import java.security.MessageDigest;

/**
 * A {@link Key} that uses {@link Object#toString} of the wrapped object to update
 * the {@link java.security.MessageDigest}.
 */
public final class ObjectKey implements Key {
  private final Object object;

  public ObjectKey(@NonNull Object object) {
    this.object = Preconditions.checkNotNull(object);
  }

  @Override
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    // Equal objects need equal toString output, or equal keys would write different disk cache
    // bytes.
    String key = object.toString();
    messageDigest.update(key.getBytes(CHARSET));
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof ObjectKey) {
      ObjectKey other = (ObjectKey) o;
      return object.equals(other.object);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return object.hashCode();
  }

  @Override
  public String toString() {
    return "ObjectKey{" + "object=" + object + '}';
  }
}
