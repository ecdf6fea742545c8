package com.dalmelia.library.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

/**
 * Starts activities for a result on behalf of an activity and hands each result to the callback
 * given with its request.
 */
public class ActivityResultDelegate {
  private static final int FIRST_REQUEST_CODE = 0x5000;

  private final Activity activity;
  private final SparseArray<BaseActivity.ResultCallback> callbacks = new SparseArray<>();
  private int nextRequestCode = FIRST_REQUEST_CODE;

  public ActivityResultDelegate(Activity activity) {
    this.activity = activity;
  }

  public void startForResult(Intent intent, BaseActivity.ResultCallback callback) {
    int requestCode = nextRequestCode++;
    callbacks.put(requestCode, callback);
    activity.startActivityForResult(intent, requestCode);
  }

  public void handleResult(int requestCode, int resultCode, Intent data) {
    BaseActivity.ResultCallback callback = callbacks.get(requestCode);
    if (callback != null) {
      callbacks.remove(requestCode);
      callback.onActivityResult(requestCode, resultCode, data);
    }
  }
}
