package com.elrelor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Before each test's application starts: forgets the static state that libraries and the app keep
 * for one process, because each Robolectric test has a new application, data dir and receivers
 * (FileProvider's roots, MediaRouteButton's connectivity receiver and the list sorter's callbacks,
 * which would otherwise hold the views of an earlier test; whether a server config arrived).
 */
public class StaticStateReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            ((Map<?, ?>) field("androidx.core.content.FileProvider", "sCache").get(null)).clear();
            field("androidx.mediarouter.app.MediaRouteButton", "sConnectivityReceiver").set(null, null);
            ((Collection<?>) field("com.torlabex.download.engine.util.ListSorter", "callbacks").get(null)).clear();
            field("config.RemoteConfig", "sUpdated").setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
