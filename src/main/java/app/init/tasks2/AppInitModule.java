/*
 * Builds the app's startup task group. The constructor registers a third-party playlist provider
 * and four share listeners at once. In the main process it also sets up the download manager and
 * subtitle ticker, and adds a parse listener 3 seconds later. createInitTasks hands back fourteen
 * tasks, each built with the group's context. The nested provider turns an asynchronous playlist
 * request into a blocking call.
 */
package app.init.tasks2;

import android.content.Context;

import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTPageData;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.util.MusicApiHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.util.SmartDownloadManager;
import com.torlabex.download.engine.util.SubtitleManager;
import com.torlabex.whatsapp.sticker.share.ShareListenerRegistry;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.library.base.init.InitTaskGroup;

import app.playlist.provider.AbstractPlaylistProvider;
import app.playlist.provider.PlaylistProviderRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import sharelisteners.FileShareListener;
import sharelisteners.LinkShareListener;
import sharelisteners.MediaShareListener;
import sharelisteners.TextShareListener;
import startup.StartupInitTask;

public class AppInitModule extends InitTaskGroup {
    public AppInitModule(Context context) {
        super(context);
        PlaylistProviderRegistry.register(PlayListType.THIRD, new ThirdPartyPlaylistProvider());
        ShareListenerRegistry.addListener(new LinkShareListener());
        ShareListenerRegistry.addListener(new TextShareListener());
        ShareListenerRegistry.addListener(new MediaShareListener());
        ShareListenerRegistry.addListener(new FileShareListener());
        if (ThreadUtils.isMainProcess(context)) {
            SmartDownloadManager.init();
            // The subtitle ticker registers itself with the player when first asked for.
            SubtitleManager.getInstance();
        }

        if (ThreadUtils.isMainProcess(context)) {
            // The ParseSuccessListener is added 3000 ms after construction through
            // ThreadUtils.postDelayed instead of at once; it keeps this module so it can reach its
            // context.
            ThreadUtils.postDelayed(() -> {
                registerParseListener();
            }, 3000);
        }
    }

    private void registerParseListener() {
        MediaPlayer.getInstance().addParseListener(new ParseSuccessListener(this));
    }

    @Override
    public List createInitTasks() {
        List tasks = new ArrayList<>();
        tasks.add(new ParseListenerInitTask(context));
        tasks.add(new MediaRecordDb(context));
        tasks.add(new UrlValidator(context));
        tasks.add(new RegisterParseTask(context));
        tasks.add(new EqualizerInitTask(context));
        tasks.add(new MusicCacheInitTask(context));
        tasks.add(new ExtraInitTask(context));
        tasks.add(new LyricTranslateInitTask(context));
        tasks.add(new CacheMaintenanceTask(context));

        tasks.add(new LyricBroadcastInitTask(context));
        tasks.add(new StartupInitTask(context));
        tasks.add(new FixSrcValueTask(context));
        tasks.add(new AppleInitTask(context));
        tasks.add(new AppleConvertTask(context));
        return tasks;
    }

    /**
     * count always reports 0 items; loadItems blocks the calling thread until a page arrives, an
     * error is reported, or 10 seconds pass.
     */
    private static class ThirdPartyPlaylistProvider extends AbstractPlaylistProvider {

        @Override
        public int count(Context context, PlayListInfo playListInfo) {
            return 0;
        }

        @Override
        public List loadItems(Context context, PlayListInfo playListInfo, int page) {
            final List allItems = new ArrayList<>();
            // The latch starts at 1, so the first onSuccess or onError call releases the wait.
            final CountDownLatch latch = new CountDownLatch(1);
            MusicApiHelper.loadPlaylistPage(YTMPlaylist.parseFrom(playListInfo), null, new YTReqListener() {
                public void addPage(YTPageData pageData) {
                    // The callback may run on another thread, so the list is guarded by its own
                    // monitor both here and when it is copied below.
                    synchronized (allItems) {
                        allItems.addAll(pageData.data);
                    }
                    latch.countDown();
                }

                @Override
                public void onSuccess(Object result) {
                    addPage((YTPageData) result);
                }

                @Override
                public void onError(String message, int code, String info) {
                    latch.countDown();
                }
            });

            try {
                // The await result and any interrupt are ignored: on timeout or interruption the
                // method returns whatever was collected, which is an empty list if no page
                // arrived.
                latch.await(10, TimeUnit.SECONDS);
            } catch (Exception ignored) {
            }
            synchronized (allItems) {
                // Returns a copy, so a callback that arrives later cannot change the list the
                // caller holds.
                return new ArrayList<>(allItems);
            }
        }
    }
}
