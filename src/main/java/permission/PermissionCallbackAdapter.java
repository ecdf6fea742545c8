/*
 * No-op PermissionCallback, so subclasses override only the outcome they need handled.
 */
package permission;

import java.util.List;

public abstract class PermissionCallbackAdapter implements PermissionCallback {
    @Override
    public void onAllGranted() {

    }

    @Override
    public void onDenied(List deniedList, boolean isNeverAsk) {

    }
}
