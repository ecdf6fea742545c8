/*
 * Permission callback that starts recognition on its IdentifyFragment once every requested
 * permission is granted.
 */
package app.player.fragment;

import permission.PermissionCallbackAdapter;

class PermissionGrantedCallback extends PermissionCallbackAdapter {
    final IdentifyFragment fragment;

    PermissionGrantedCallback(IdentifyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAllGranted() {
        fragment.recognize();
    }
}
