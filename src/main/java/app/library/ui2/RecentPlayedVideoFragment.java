/*
 * Shows the list from the RECENT_PLAYED_VIDEO playlist provider as a single page, with a span
 * count of 0, one header slot without a header view, and the same empty layout as
 * RecentPlayedFragment.
 */
package app.library.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import java.util.List;

import app.playlist.provider.PlaylistProviderRegistry;

import resources.AppLayouts;

public class RecentPlayedVideoFragment extends PagedRecyclerFragment {
    @Override
    protected int getInitialSortOrder() {
        return 2;
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(AppLayouts.recentPlayEmptyLayout, null);
    }

    @Override
    protected int getHeaderCount() {
        return 1;
    }

    @Override
    protected View createHeaderView() {
        return null;
    }

    @Override
    protected int getSpanCount() {
        return 0;
    }

    @Override
    protected int getItemType() {
        return 11;
    }

    @Override
    protected PagedRecyclerFragment.PageResult queryPage(Bundle searchArgs) {
        PlayListInfo playlistInfo = new PlayListInfo();
        // Passes a new empty PlayListInfo rather than null; returning hasMore false is what stops
        // paging here, since canLoadMore is not overridden.
        List items = PlaylistProviderRegistry.forType(PlayListType.RECENT_PLAYED_VIDEO).loadItems(getContext(), playlistInfo, 200);
        return new PageResult(items, false);
    }
}
