package notifylistener;

import android.service.notification.StatusBarNotification;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the notification listener service's events to the registered listeners.
 */
public final class NotificationEventDispatcher {

  private static final NotificationEventDispatcher INSTANCE = new NotificationEventDispatcher();

  private final List<NotificationEventListener> listeners = new CopyOnWriteArrayList<>();

  public static NotificationEventDispatcher getInstance() {
    return INSTANCE;
  }

  public void addListener(NotificationEventListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeListener(NotificationEventListener listener) {
    listeners.remove(listener);
  }

  public void dispatchConnected() {
    for (NotificationEventListener listener : listeners) {
      listener.onListenerConnected();
    }
  }

  public void dispatchDisconnected() {
    for (NotificationEventListener listener : listeners) {
      listener.onListenerDisconnected();
    }
  }

  public void dispatchPosted(StatusBarNotification sbn) {
    for (NotificationEventListener listener : listeners) {
      listener.onNotificationPosted(sbn);
    }
  }
}
