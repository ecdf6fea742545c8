/*
 * Permission callback for MusicRingtoneActivity: once every requested permission is granted it
 * opens RingtoneSongSelectActivity from that activity, and other outcomes are not overridden here.
 */
package com.galvalia.ringtone.ui;

import android.content.Intent;

import permission.PermissionCallbackAdapter;

class StoragePermissionCallback extends PermissionCallbackAdapter {
    final MusicRingtoneActivity activity;

    StoragePermissionCallback(MusicRingtoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAllGranted() {
        Intent intent = new Intent(activity, RingtoneSongSelectActivity.class);
        activity.startActivity(intent);
    }
}
