package com.elrelor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * Before each test's application starts: forgets the static state that libraries and the app keep
 * for one process, because each Robolectric test has a new application, data dir and receivers
 * (FileProvider's roots, MediaRouteButton's connectivity receiver and the list sorter's callbacks,
 * which would otherwise hold the views of an earlier test; InitManager's task list, to which each
 * test's start adds its tasks again: each start would also run every earlier test's tasks on
 * that test's application, hundreds late in a run, whose start threads kept the database's one
 * connection from the main thread; the music service's categories that an earlier test's files
 * gave), and reads the app's own server address again, as a new process would.
 * which would otherwise hold the views of an earlier test, the download queue, whose
 * running task an earlier test may have left, and the page fetcher's hidden WebView).
 * which would otherwise hold the views of an earlier test; whether a server config arrived).
 * gave; the download queue, whose running task an earlier test may have left; the page fetcher's
 * hidden WebView), and reads the app's own server address again, as a new process would.
 */
public class StaticStateReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            ((Map<?, ?>) field("androidx.core.content.FileProvider", "sCache").get(null)).clear();
            field("androidx.mediarouter.app.MediaRouteButton", "sConnectivityReceiver").set(null, null);
            ((Collection<?>) field("com.torlabex.download.engine.util.ListSorter", "callbacks").get(null)).clear();
            // InitManager's statics need the main looper: before the first start there is nothing to clear.
            if (Class.forName("android.os.Looper", false, Thread.currentThread().getContextClassLoader())
                    .getMethod("getMainLooper").invoke(null) != null) {
                ((Collection<?>) field("com.dalmelia.library.base.init.InitManager", "TASKS").get(null)).clear();
            }
            Field serverBase = field("server.ServerConfig", "baseUrl");
            serverBase.set(null, System.getProperty("music.server.base", "") + "/");
            field("constants.ConfigKeys", "APPLE_TOKEN_URL").set(null, serverBase.get(null) + "api/apple/token");
            field("com.galvalia.music.base.util.SpotifyCategoryHelper", "cachedCategories").set(null, null);
            field("com.torlabex.download.engine.util.DownloadManager", "instance").set(null, null);
            field("com.torlabex.download.engine.util.WebSourceFetcher", "instance").set(null, null);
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
