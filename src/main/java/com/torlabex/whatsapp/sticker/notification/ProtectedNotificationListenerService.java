package com.torlabex.whatsapp.sticker.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import notifylistener.NotificationEventDispatcher;

/**
 * The app's notification listener: the component that grants access to other apps' media
 * sessions, and hands its events to the listeners registered with NotificationEventDispatcher.
 */
public class ProtectedNotificationListenerService extends NotificationListenerService {

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        NotificationEventDispatcher.getInstance().dispatchConnected();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        NotificationEventDispatcher.getInstance().dispatchDisconnected();
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        NotificationEventDispatcher.getInstance().dispatchPosted(sbn);
    }
}
