package share;

import com.torlabex.lib.share.ShareInfo;

/**
 * What a share dialog reports.
 */
public final class ShareEvents {
    private ShareEvents() {
    }

    public interface Listener {
        void onShared(ShareInfo shareInfo);

        void onCancel();
    }
}
