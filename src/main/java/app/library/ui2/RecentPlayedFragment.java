/*
 * Shows the list from the RECENT_PLAYED playlist provider as a single page, with one header slot
 * but no header view, and an empty layout when the provider returns nothing.
 */
package app.library.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.torlabex.download.engine.db.PlayListType;

import java.util.List;

import app.playlist.provider.PlaylistProviderRegistry;

import resources.AppLayouts;

public class RecentPlayedFragment extends PagedRecyclerFragment {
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
    protected int getItemType() {
        return 11;
    }

    @Override
    protected PagedRecyclerFragment.PageResult queryPage(Bundle searchArgs) {
        // Loads everything in one call with a null playlist info and 200; hasMore false together
        // with canLoadMore false stops any further page requests.
        List items = PlaylistProviderRegistry.forType(PlayListType.RECENT_PLAYED).loadItems(getContext(), null, 200);
        return new PageResult(items, false);
    }

    @Override
    protected boolean canLoadMore() {
        return false;
    }
}
