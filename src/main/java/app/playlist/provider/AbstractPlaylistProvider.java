/*
 * Base class for playlist providers that turns a numeric order type into an SQL ORDER BY fragment,
 * so every subclass shares one sort table.
 */
package app.playlist.provider;

/**
 * 提供播放列表的抽象实现类，提供统一的排序方法
 */
public abstract class AbstractPlaylistProvider implements PlaylistProvider {

    /**
     * Unknown codes fall through to the default label, which shares case 0; for example, orderType
     * 42 sorts newest create_time first. Cases 8 and 9 differ only in the direction of title,
     * while track stays ascending in both.
     */
    protected String getOrderClause(int orderType) {
        switch (orderType) {
            default:
            case 0:
                return "create_time DESC,create_time_1 DESC";
            case 1:
                return "create_time,create_time_1";
            case 2:
                return "update_time DESC";
            case 3:
                return "size DESC";
            case 4:
                return "size";
            case 5:
                return "play_count DESC";
            case 6:
                return "singer,create_time_1 DESC";
            case 7:
                return "album_name,create_time_1 DESC";
            case 8:
                return "track,title";
            case 9:
                return "track,title DESC";
            case 10:
                return "order_index,create_time DESC";
        }
    }
}
