package com.elrelor;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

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
 * session manager of the application it was made for; the photo-site store, open on an earlier
 * test's database (its followers made a later test's first sync a second one); the lyric
 * metadata monitor's session, which
 * followed an earlier test's media sessions (its song and whether it watches); the play queue (its items, its source and
 * the queues it saved), which an earlier test's playing left and whose source's background load
 * would still fill it, so a screen that adds to the queue found the earlier song in it too; the
 * event bus's subscribers that are screens, services, fragments or views (an earlier test's
 * activity that was never destroyed stayed subscribed, and a later play-mode event made it swap
 * its fragments, whose views then unregistered receivers from the earlier test's context); the
 * user flag computed from the user's preferences; the player's play type (an earlier test's
 * video left a later playWithCurrentMode playing a song as a video) and the last played song.
 * First it waits for the background work of earlier tests to end (their engine installs went on
 * into the next test, with its settings), then deletes the engine they installed: its folder is
 * the first test's, so a later test found the engine ready. The app's own server address and the
 * lyric sources' addresses are read again, as a new process would.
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
                awaitBackgroundWork();
                // The engine that an earlier test installed (its folder is the first test's) and its installers.
                Class.forName("com.dalmelia.lib.uitls.FileUtils", true, Thread.currentThread().getContextClassLoader())
                        .getMethod("deleteRecursively", File.class).invoke(null, new File((String) field("com.dalmelia.linux.LinuxPaths", "rootDir").get(null)));
                field("app.engine.LinuxInstaller", "instance").set(null, null);
                field("app.engine.FfmpegEngineManager", "instance").set(null, null);
                field("app.engine.YtDlpUpdater", "instance").set(null, null);
                field("app.engine.PatchDownloadTask", "downloading").setBoolean(null, false);
                ((Collection<?>) field("com.dalmelia.library.base.init.InitManager", "TASKS").get(null)).clear();
                Object player = field("com.torlabex.download.engine.player.MediaPlayer", "instance").get(null);
                if (player != null) {
                    ((Collection<?>) field("com.torlabex.download.engine.player.MediaPlayer", "parseListeners").get(player)).clear();
                    ((Collection<?>) field("com.torlabex.download.engine.player.MediaPlayer", "playerListeners").get(player))
                            .removeIf(l -> l.getClass().getName().startsWith("com.torlabex.download.engine.util.PlayTimeRecorder$"));
                    Field mode = field("com.torlabex.download.engine.player.MediaPlayer", "playTypeMode");
                    mode.set(player, Enum.valueOf(mode.getType().asSubclass(Enum.class), "UNKNOWN"));
                    field("com.galvalia.music.base.util.MusicPlayHelper", "lastPlayedItem").set(null, null);
                }
                field("com.torlabex.download.engine.util.PlayTimeRecorder", "playStartTime").setLong(null, 0);
            }
            Field serverBase = field("server.ServerConfig", "baseUrl");
            serverBase.set(null, System.getProperty("music.server.base", "") + "/");
            field("constants.ConfigKeys", "APPLE_TOKEN_URL").set(null, serverBase.get(null) + "api/apple/token");
            Class.forName("config.MusixmatchConfig", true, Thread.currentThread().getContextClassLoader())
                    .getMethod("readAddresses").invoke(null);
            field("com.galvalia.music.base.util.SpotifyCategoryHelper", "cachedCategories").set(null, null);
            field("com.galvalia.app.youtube.api.util.YTStoreHelper", "sYTMCategories").set(null, null);
            field("com.galvalia.app.youtube.api.util.YTStoreHelper", "sPodcastList").set(null, null);
            field("com.torlabex.download.engine.util.DownloadManager", "instance").set(null, null);
            field("com.torlabex.download.engine.util.WebSourceFetcher", "instance").set(null, null);
            field("config.RemoteConfig", "sUpdated").setBoolean(null, false);
            field("app.cast2.CastManager", "instance").set(null, null);
            field("com.torlabex.instagram.db.InsDBHelper", "instance").set(null, null);
            Object monitor = field("app.lyrics.desktop.MediaMetadataMonitor", "instance").get(null);
            if (monitor != null) {
                field("app.lyrics.desktop.MediaMetadataMonitor", "registered").setBoolean(monitor, false);
                field("app.lyrics.desktop.MediaMetadataMonitor", "activeController").set(monitor, null);
                field("app.lyrics.desktop.MediaMetadataMonitor", "currentMetadata").set(monitor, null);
            }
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
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Waits (30 s at most) until the background work that earlier tests started has ended: the
     * init tasks and the task, download, unpack and command pools. The engine's init tasks that
     * wait for a config (5 s) go on at once, as if it had come: else they would install into the
     * next test with its settings.
     */
    private static void awaitBackgroundWork() throws ReflectiveOperationException, InterruptedException {
        String[] pools = {"com.dalmelia.library.base.init.InitManager.EXECUTOR", "com.dalmelia.lib.uitls.TaskExecutor.DEFAULT_POOL",
                "com.dalmelia.lib.uitls.TaskExecutor.IO_POOL", "downloader.Downloader.EXECUTOR",
                "com.torlabex.whatsapp.sticker.util.ArchiveExtractor.executor", "com.dalmelia.linux.CommandExecutor.EXECUTOR"};
        field("config.RemoteConfig", "sUpdated").setBoolean(null, true);
        long start = System.currentTimeMillis();
        for (int idleRounds = 0; idleRounds < 2 && System.currentTimeMillis() < start + 30_000; Thread.sleep(20)) {
            boolean idle = true;
            for (String pool : pools) {
                int dot = pool.lastIndexOf('.');
                ThreadPoolExecutor executor = (ThreadPoolExecutor) field(pool.substring(0, dot), pool.substring(dot + 1)).get(null);
                idle &= executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
            }
            idleRounds = idle ? idleRounds + 1 : 0;
        }
    }

    private static Field field(String className, String name) throws ReflectiveOperationException {
        Class<?> type = Class.forName(className, false, Thread.currentThread().getContextClassLoader());
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
