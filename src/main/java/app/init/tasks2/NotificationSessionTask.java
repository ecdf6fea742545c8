/*
 * Reacts to notifications posted by other packages by re-initializing the media metadata session
 * monitor. Events arrive only after register is called in the main process. Each qualifying post
 * cancels any pending message 500 and schedules a new one 1 second later on the main thread. Its
 * handler calls stopPlayback, which reaches initSessionMonitor through releaseSession. run does
 * nothing.
 */
package app.init.tasks2;

import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.service.notification.StatusBarNotification;

import app.lyrics.desktop.MediaMetadataMonitor;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.notification.ProtectedNotificationListenerService;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTask;

import java.util.List;

import notifylistener.NotificationEventDispatcher;
import notifylistener.NotificationEventListener;

public class NotificationSessionTask extends InitTask implements NotificationEventListener {
    /**
     * Bound to the main looper, so the session monitor is re-initialized on the main thread; other
     * message codes are ignored.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 500) {
                stopPlayback(context);
            }
        }
    };

    public NotificationSessionTask(Context context) {
        super(context);
    }

    static void stopPlayback(Context context) {
        releaseSession(context);
    }

    private static void releaseSession(Context context) {
        MediaMetadataMonitor.getInstance().initSessionMonitor(context);
    }

    @Override
    protected int getRuntime() {
        // The runtime value combines the active and application flags with a bitwise OR.
        return TaskRuntime.active.getValue() | TaskRuntime.application.getValue();
    }

    @Override
    protected void run(TaskRuntime runtime) {
    }

    @Override
    public String getName() {
        return "LNFHandlerRegisterTask";
    }

    public void register() {
        if (ThreadUtils.isMainProcess(context)) {
            NotificationEventDispatcher.getInstance().addListener(this);
        }
    }

    @Override
    public void onListenerConnected() {

    }

    @Override
    public void onListenerDisconnected() {

    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn.getPackageName().equals(Framework.getContext().getPackageName())) {
            return;
        }

        // Only the first active controller is examined; if it belongs to this app the post is
        // ignored, while an empty list still schedules the message.
        final MediaSessionManager mediaSessionManager = (MediaSessionManager) Framework.getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
        final List<MediaController> controllers = mediaSessionManager.getActiveSessions(new ComponentName(Framework.getContext(), ProtectedNotificationListenerService.class));

        if (!CollectionUtils.isEmpty(controllers)) {
            MediaController mediaController = controllers.get(0);
            String packageName = mediaController.getPackageName();
            if (Framework.getContext().getPackageName().equals(packageName)) {
                return;
            }
        }

        // Removing the pending message first makes this a debounce: posts at 0 ms and 400 ms lead
        // to one handler call at about 1400 ms.
        mainHandler.removeMessages(500);
        mainHandler.sendEmptyMessageDelayed(500, 1000);
    }

}
