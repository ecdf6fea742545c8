package notifylistener;

import android.service.notification.StatusBarNotification;

/**
 * Events of the app's notification listener service.
 */
public interface NotificationEventListener {
  void onListenerConnected();

  void onListenerDisconnected();

  void onNotificationPosted(StatusBarNotification sbn);
}
