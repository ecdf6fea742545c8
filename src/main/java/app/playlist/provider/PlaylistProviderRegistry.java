/*
 * Holds a static map from PlayListType to one provider instance per type and hands out providers
 * by type. The static block fills thirteen entries when the class loads. forType looks up an entry
 * and throws an exception rather than return null, and register adds or replaces an entry.
 */
package app.playlist.provider;

import com.torlabex.download.engine.db.PlayListType;

import java.util.HashMap;
import java.util.Map;

/**
 * 维护各种播放列表的数据提供者的注册表
 */
public abstract class PlaylistProviderRegistry {

    /**
     * Each provider instance here is shared by every caller of forType, and the provider classes
     * in this package keep no fields between calls.
     */
    private static Map providers;

    static {
        // The map has to exist before the first register call, which is why it is created at the
        // top of the block.
        providers = new HashMap();
        register(PlayListType.FAVORITE_MUSIC, new FavoriteMusicProvider());
        register(PlayListType.FAVORITE_VIDEO, new FavoriteVideoProvider());
        register(PlayListType.WATCHLIST, new WatchlistProvider());
        register(PlayListType.GENRES, new GenresProvider());
        register(PlayListType.OFFLINE_MUSIC, new OfflineMusicProvider());
        register(PlayListType.OFFLINE_VIDEO, new OfflineVideoProvider());
        register(PlayListType.MOST_PLAYED, new MostPlayedMusicProvider());
        register(PlayListType.MOST_PLAYED_VIDEO, new MostPlayedVideoProvider());
        register(PlayListType.RECENT_PLAYED, new RecentPlayedMusicProvider());
        register(PlayListType.RECENT_PLAYED_VIDEO, new RecentPlayedVideoProvider());
        register(PlayListType.SELF, new SelfPlaylistProvider());
        register(PlayListType.PODCAST, new PodcastProvider());
        register(PlayListType.SMART_DOWNLOAD, new SmartDownloadProvider());
    }

    public static PlaylistProvider forType(PlayListType type) {
        // A type that was never registered, including a null type, finds no entry and leads to the
        // RuntimeException below, whose message names the type.
        PlaylistProvider provider = (PlaylistProvider) providers.get(type);
        if (provider == null) {
            throw new RuntimeException("cannot find data playlist data provider for " + type);
        }

        return provider;
    }

    /**
     * 注册一个播放列表数据提供者
     */
    public static void register(PlayListType playlistType, PlaylistProvider provider) {
        // Registering a type that already has an entry replaces the earlier provider, because
        // HashMap.put overwrites the value.
        providers.put(playlistType, provider);
    }
}
