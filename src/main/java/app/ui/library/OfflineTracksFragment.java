/*
 * Reuses the library grid, loading and refresh flow, but fills it from OfflineTrackSource and
 * shows an offline empty layout with no permission click handler.
 */
package app.ui.library;

import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import offline.OfflineTrackSource;
import app.res.AppLayouts;

public class OfflineTracksFragment extends LibraryTracksFragment {

    @Override
    protected List queryTracks() {
        return OfflineTrackSource.getTracks(getContext());
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(AppLayouts.offline_empty_view, null);
    }
}
