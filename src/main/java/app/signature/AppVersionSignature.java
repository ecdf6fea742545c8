/*
 * Builds one cache key per package from the installed version code and keeps it in a concurrent
 * map for the life of the process.
 */
package app.signature;

import com.bumptech.glide.load.Key;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Caches, per package name, a signature built from the application's version code.
 */
public abstract class AppVersionSignature {
    private static final ConcurrentMap<String, Key> signatureCache = new ConcurrentHashMap<>();

  /**
   * Returns null, after logging, when the package manager cannot find this app's own package.
   */
  @Nullable
  private static PackageInfo fetchPackageInfo(Context context) {
    try {
      return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Log.e("AppVersionSignature", "Cannot resolve info for" + context.getPackageName(), e);
    }
    return null;
  }

  @NonNull
  private static String getVersionString(@Nullable PackageInfo packageInfo) {
    // Without package info a random UUID is used, so that key matches no earlier one; caching
    // keeps it stable within the process.
    String versionCode = packageInfo != null ? String.valueOf(packageInfo.versionCode) : UUID.randomUUID().toString();
    return versionCode;
  }


  /**
   * Returns a signature representing the current version of the application.
   */
  public static Key getSignature(Context context) {
    String packageName = context.getPackageName();
    Key result = signatureCache.get(packageName);
    if (result == null) {
      result = createSignature(context);
      // Two threads may both build a key, but putIfAbsent makes every caller get the first one
      // stored.
      Key old = signatureCache.putIfAbsent(packageName, result);
      if (old != null) {
        result = old;
      }
    }
    return result;
  }

  private static Key createSignature(Context context) {
    final PackageInfo packageInfo = fetchPackageInfo(context);
    final String version = getVersionString(packageInfo);
    return new ObjectKey(version);
  }

}
