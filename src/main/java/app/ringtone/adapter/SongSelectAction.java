/*
 * Permission callback that, once all requested permissions are granted, opens the song picker from
 * the adapter's context.
 */
package app.ringtone.adapter;

import android.content.Intent;

import permission.PermissionCallbackAdapter;

import com.galvalia.ringtone.ui.RingtoneSongSelectActivity;

class SongSelectAction extends PermissionCallbackAdapter {
    final MusicRingtoneAdapter adapter;

    SongSelectAction(MusicRingtoneAdapter musicRingtoneAdapter) {
        this.adapter = musicRingtoneAdapter;
    }

    @Override
    public void onAllGranted() {
        // The context comes through the adapter's static accessor and is used to start the
        // activity.
        Intent intent = new Intent(MusicRingtoneAdapter.getContext(adapter), RingtoneSongSelectActivity.class);
        MusicRingtoneAdapter.getContext(adapter).startActivity(intent);
    }
}
