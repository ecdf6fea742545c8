/*
 * Receives the outcome of a permission request: a full grant, or a denied list.
 */
package permission;

import java.util.List;

public interface PermissionCallback {
    void onAllGranted();

    void onDenied(List deniedList, boolean isNeverAsk);
}
