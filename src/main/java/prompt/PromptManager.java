package prompt;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import network.NetworkChecker;
import status.FakeStatusChecker;

/**
 * Waits, while the user is in the system settings, for a permission to be granted and then tells
 * the listener. Request 2 is drawing over other apps, 4 is notification access.
 */
public final class PromptManager {
    public static final int REQUEST_OVERLAY = 2;
    public static final int REQUEST_NOTIFICATION_ACCESS = 4;

    private static final long POLL_MILLIS = 500;
    private static final long TIMEOUT_MILLIS = 2 * 60 * 1000;
    private static PromptManager sInstance;

    public interface PromptListener {
        void onPromptResult(int requestCode);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PromptListener listener;
    private int requestCode;
    private long deadline;

    private final Runnable poll = new Runnable() {
        @Override
        public void run() {
            if (listener == null) {
                return;
            }
            if (isGranted(requestCode)) {
                PromptListener l = listener;
                release();
                l.onPromptResult(requestCode);
            } else if (SystemClock.elapsedRealtime() < deadline) {
                handler.postDelayed(this, POLL_MILLIS);
            } else {
                release();
            }
        }
    };

    private PromptManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PromptManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PromptManager(context);
        }
        return sInstance;
    }

    /** Starts waiting for the permission of the request; a new prompt replaces the old one. */
    public void prompt(int requestCode, PromptListener listener) {
        release();
        this.requestCode = requestCode;
        this.listener = listener;
        this.deadline = SystemClock.elapsedRealtime() + TIMEOUT_MILLIS;
        handler.postDelayed(poll, POLL_MILLIS);
    }

    /** Stops waiting; the listener is not called. */
    public void release() {
        handler.removeCallbacks(poll);
        listener = null;
    }

    private boolean isGranted(int requestCode) {
        switch (requestCode) {
            case REQUEST_OVERLAY:
                return NetworkChecker.hasOverlayPermission(context);
            case REQUEST_NOTIFICATION_ACCESS:
                return FakeStatusChecker.isGranted(context);
            default:
                return false;
        }
    }
}
