package com.dalmelia.library.base.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the started activities to tell whether the app is in the foreground. Each change is
 * passed to the listeners and sent as the broadcast "com.action.app.status.changed" with the
 * boolean extra "isForeground".
 */
public class AppStatusMonitor implements Application.ActivityLifecycleCallbacks {
    public static final String ACTION_STATUS_CHANGED = "com.action.app.status.changed";

    private static AppStatusMonitor sInstance;

    private final List<String> activeActivities = new CopyOnWriteArrayList<>();
    private final List<AppStatusListener> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private boolean foreground;
    private boolean changingConfigurations;

    public interface AppStatusListener {
        void onAppForeground(String activityName);

        void onAppBackground(String activityName);
    }

    /** The monitor, registered with the application the first time one is at hand. */
    public static synchronized AppStatusMonitor getInstance() {
        if (sInstance == null) {
            sInstance = new AppStatusMonitor();
        }
        sInstance.attach(Framework.getApplication());
        return sInstance;
    }

    private void attach(Application app) {
        if (app != null && app != application) {
            application = app;
            activeActivities.clear();
            foreground = false;
            app.registerActivityLifecycleCallbacks(this);
        }
    }

    public boolean isAppForeground() {
        return foreground;
    }

    /** Marks the app as in the foreground (or not) without an activity change. */
    public void setIsForeground(boolean isForeground) {
        foreground = isForeground;
    }

    /** Class names of the activities started and not yet stopped, oldest first. */
    public List<String> getActiveActivities() {
        return new ArrayList<>(activeActivities);
    }

    public void registerAppStatusListener(AppStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterAppStatusListener(AppStatusListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        String name = activity.getClass().getName();
        boolean wasEmpty = activeActivities.isEmpty();
        activeActivities.add(name);
        if (wasEmpty && !changingConfigurations) {
            changeStatus(true, name);
        }
        changingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        String name = activity.getClass().getName();
        changingConfigurations = activity.isChangingConfigurations();
        activeActivities.remove(name);
        if (activeActivities.isEmpty() && !changingConfigurations) {
            changeStatus(false, name);
        }
    }

    private void changeStatus(boolean isForeground, String activityName) {
        foreground = isForeground;
        for (AppStatusListener listener : listeners) {
            if (isForeground) {
                listener.onAppForeground(activityName);
            } else {
                listener.onAppBackground(activityName);
            }
        }
        if (application != null) {
            Intent intent = new Intent(ACTION_STATUS_CHANGED);
            intent.setPackage(application.getPackageName());
            intent.putExtra("isForeground", isForeground);
            application.sendBroadcast(intent);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
