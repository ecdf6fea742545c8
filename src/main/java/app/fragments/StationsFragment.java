/*
 * Shows radio stations as a two-column grid of categories under a header of top stations, with
 * both fetched through DeezerApi. onViewCreated binds the RecyclerView and starts a background
 * load. loadStations fetches categories and top radios on a TaskExecutor worker and posts both to
 * the UI thread. There, showStations builds the header and the grid if the activity is still
 * alive. The data is loaded once per view creation and has no refresh path.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.deezer.DeezerApi;
import com.torlabex.music.ui.view.TopStationsView;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import adapter.HeaderAdapterWrapper;

import java.util.List;

import app.base.LazyLoadFragment;
import app.music.adapter.RadioCategoryAdapter;

import app.res.AppIds;
import app.res.AppLayouts;

public class StationsFragment extends LazyLoadFragment {
    protected RecyclerView stationRecycler;
    private RadioCategoryAdapter stationDataAdapter;
    /**
     * Wraps stationDataAdapter so the header view sits before the category cells.
     */
    private HeaderAdapterWrapper stationAdapter;

    public StationsFragment() {
    }

    //handle content view
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppLayouts.stationsLayout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bindViews(view);
        loadStationsAsync();
    }

    private void bindViews(View view) {
        stationRecycler = view.findViewById(AppIds.recyclerId);
    }

    private void loadStations() {
        // Both fetches run on the worker thread; the raw lists go to the adapter and the header
        // view as they are.
        List categories = DeezerApi.getRadioCategories();
        List topRadios = DeezerApi.getTopRadios();

        // The header and grid are built only on the UI thread, because they create and attach
        // views.
        ThreadUtils.runOnUiThread(() -> showStations(topRadios, categories));
    }

    private void loadStationsAsync() {
        TaskExecutor.execute(this::loadStations, true);
    }

    private void showStations(List topRadios, List categories) {
        // Results that arrive after the activity is gone are dropped, and nothing is built.
        if (ThreadUtils.isActivityAlive(getContext())) {
            View headerView = createHeader(topRadios);
            setupGrid(headerView, categories);
        }
    }

    private void setupGrid(View headerView, List categories) {
        stationDataAdapter = new RadioCategoryAdapter(getContext(), categories);
        // The spacing decoration takes its span count from this manager, so both stay at 2
        // columns; 8 is passed as the spacing argument.
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 2);
        stationRecycler.setLayoutManager(layoutManager);
        stationRecycler.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));
        stationAdapter = new HeaderAdapterWrapper(stationDataAdapter);
        stationRecycler.setAdapter(stationAdapter);

        // The header is added after the wrapper is set as the adapter, and it appears above the
        // categories.
        stationAdapter.addHeader(headerView);
    }

    private View createHeader(List topRadios) {
        // A vertical LinearLayout wraps the stations view at full width and the view's own height.
        LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(LinearLayout.VERTICAL);

        TopStationsView stationsView = new TopStationsView(getContext());
        stationsView.updateData(topRadios);
        rootView.addView(stationsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return rootView;
    }
}
