package prompt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import network.NetworkChecker;
import status.FakeStatusChecker;

/**
 * Watches a permission that the user was sent to the system settings to grant, and tells the
 * listener once it is granted. Types: 2 overlay, 4 notification access.
 */
public class PromptManager {

    public static final int TYPE_OVERLAY = 2;
    public static final int TYPE_NOTIFICATION_ACCESS = 4;
    private static final long CHECK_INTERVAL = 500;
    private static final long CHECK_TIMEOUT = 60 * 1000;

    public interface PromptListener {
        void onPermissionResult(int requestCode);
    }

    private static PromptManager sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable checkTask;

    private PromptManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PromptManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PromptManager(context);
        }
        return sInstance;
    }

    public boolean isGranted(int type) {
        if (type == TYPE_OVERLAY) {
            return NetworkChecker.hasOverlayPermission(context);
        }
        if (type == TYPE_NOTIFICATION_ACCESS) {
            return FakeStatusChecker.isGranted(context);
        }
        return false;
    }

    /**
     * Starts watching; a previous watch is dropped. The listener is called once, on the main
     * thread, when the permission turns granted within a minute.
     */
    public void prompt(int type, PromptListener listener) {
        release();
        long deadline = System.currentTimeMillis() + CHECK_TIMEOUT;
        checkTask = new Runnable() {
            @Override
            public void run() {
                if (isGranted(type)) {
                    checkTask = null;
                    listener.onPermissionResult(type);
                } else if (System.currentTimeMillis() < deadline) {
                    handler.postDelayed(this, CHECK_INTERVAL);
                } else {
                    checkTask = null;
                }
            }
        };
        handler.postDelayed(checkTask, CHECK_INTERVAL);
    }

    public void release() {
        if (checkTask != null) {
            handler.removeCallbacks(checkTask);
            checkTask = null;
        }
    }
}
