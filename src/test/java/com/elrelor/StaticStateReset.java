package com.elrelor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

/**
 * Before each test's application starts: forgets the static state that libraries and the app keep
 * for one process, because each Robolectric test has a new application, data dir and receivers.
 * Cleared: FileProvider's roots, MediaRouteButton's connectivity receiver and the list sorter's
 * callbacks (they would hold the views of an earlier test); InitManager's task list, the player's
 * parse listeners and the play-time recorder's player listener, to which each test's start adds
 * its own again (each start would also run every earlier test's tasks, and each parse would start
 * one library sync per earlier test: thousands of threads late in a run, which kept the database's
 * connection from the main thread); the play-time recorder's open span, which an earlier test's
 * playing song would charge to the next test; the music service's categories; the download queue,
 * whose running task an earlier test may have left; the page fetcher's hidden WebView; whether a
 * server config arrived; the pages whose media was parsed; the Cast manager, which holds the
 * session manager of the application it was made for; the play queue (its items, its source and
 * the queues it saved), which an earlier test's playing left and whose source's background load
 * would still fill it, so a screen that adds to the queue found the earlier song in it too; the
 * event bus's subscribers that are screens, services, fragments or views (an earlier test's
 * activity that was never destroyed stayed subscribed, and a later play-mode event made it swap
 * its fragments, whose views then unregistered receivers from the earlier test's context); the
 * user flag computed from the user's preferences. The app's own server address and the lyric
 * sources' addresses are read again, as a new process would.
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
                Object player = field("com.torlabex.download.engine.player.MediaPlayer", "instance").get(null);
                if (player != null) {
                    ((Collection<?>) field("com.torlabex.download.engine.player.MediaPlayer", "parseListeners").get(player)).clear();
                    ((Collection<?>) field("com.torlabex.download.engine.player.MediaPlayer", "playerListeners").get(player))
                            .removeIf(l -> l.getClass().getName().startsWith("com.torlabex.download.engine.util.PlayTimeRecorder$"));
                }
                field("com.torlabex.download.engine.util.PlayTimeRecorder", "playStartTime").setLong(null, 0);
            }
            Field serverBase = field("server.ServerConfig", "baseUrl");
            serverBase.set(null, System.getProperty("music.server.base", "") + "/");
            field("constants.ConfigKeys", "APPLE_TOKEN_URL").set(null, serverBase.get(null) + "api/apple/token");
            Class.forName("config.MusixmatchConfig", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("readAddresses").invoke(null);
            field("com.galvalia.music.base.util.SpotifyCategoryHelper", "cachedCategories").set(null, null);
            field("com.torlabex.download.engine.util.DownloadManager", "instance").set(null, null);
            field("com.torlabex.download.engine.util.WebSourceFetcher", "instance").set(null, null);
            field("config.RemoteConfig", "sUpdated").setBoolean(null, false);
            field("app.cast2.CastManager", "instance").set(null, null);
            field("com.torlabex.whatsapp.sticker.util.FeatureSwitchUtils", "cachedUserFlag").set(null, null);
            ((Map<?, ?>) field("com.torlabex.download.engine.util.WebsiteMediaManager", "detectedTimes").get(null)).clear();
            Object bus = field("org.greenrobot.eventbus.EventBus", "defaultInstance").get(null);
            if (bus != null) {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                Class<?>[] stale = {Class.forName("android.content.Context", false, loader),
                        Class.forName("androidx.fragment.app.Fragment", false, loader),
                        Class.forName("android.view.View", false, loader)};
                Method unregister = bus.getClass().getMethod("unregister", Object.class);
                for (Object subscriber : ((Map<?, ?>) field("org.greenrobot.eventbus.EventBus", "typesBySubscriber").get(bus)).keySet().toArray()) {
                    for (Class<?> type : stale) {
                        if (type.isInstance(subscriber)) {
                            unregister.invoke(bus, subscriber);
                            break;
                        }
                    }
                }
            }
            String queueClass = "com.torlabex.download.engine.player.queue.PlayQueueManager";
            Object queue = field(queueClass, "INSTANCE").get(null);
            synchronized (queue) {
                ((Collection<?>) field(queueClass, "items").get(queue)).clear();
                ((Collection<?>) field(queueClass, "mixItems").get(queue)).clear();
                ((Map<?, ?>) field(queueClass, "savedQueues").get(queue)).clear();
                field(queueClass, "currentQueue").set(queue, null);
                field(queueClass, "currentIndex").setInt(queue, -1);
            }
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
