package app.playlist.provider;

import android.content.Context;

import com.torlabex.download.engine.db.PlayListInfo;

import java.util.List;

/**
 * 播放列表数据提供者接口
 * 每种播放列表的查询逻辑各不相同，由各自的实现类提供数据
 */
public interface PlaylistProvider {
    /**
     * 统计播放列表中items的数量
     */
    int count(Context context, PlayListInfo playlist);

    /**
     * 加载播放列表的数据
     */
    List loadItems(Context context, PlayListInfo playlist, int limit);
}
