/*
 * Shows a three-column grid of photos of the artist now playing. onInit loads only when the artist
 * has changed or no photos are held; loadPhotos then shows the loading view and hands fetchPhotos
 * to TaskExecutor. fetchPhotos may swap the artist name for the one Apple Music returns for the
 * current track's ISRC, waiting up to six seconds. It then fetches photo URLs for the normalized
 * name and posts them to showPhotos, which fills the adapter and hides the loading view.
 * lastArtist carries the state between onInit calls.
 */
package app.player.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import app.artist.ArtistPicLoader;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import app.ui.adapter.ArtistPhotoAdapter;

import com.galvalia.music.base.thirdapi.TApiListener;
import com.galvalia.music.base.thirdapi.apple.AppleApi;
import com.galvalia.music.base.util.MusicUtils;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.RecyclerViewForEmpty;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SongArtistFragment extends AbstractPlayerFragment {
    private RecyclerViewForEmpty recyclerView;
    private ArtistPhotoAdapter adapter;
    private View loadingView;
    /**
     * Artist of the last load started by onInit; used to skip reloading the same artist.
     */
    private String lastArtist;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupRecyclerView();
        // onInit runs here only while the adapter holds no items.
        if (adapter != null && adapter.getItemCount() == 0) {
            onInit();
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.songArtistFragment, container, false);
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(ViewIds.recyclerView);
        loadingView = view.findViewById(ViewIds.loadingView);
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        // Adds spacing of 8 between the cells of the 3 columns.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 8));

        adapter = new ArtistPhotoAdapter(getContext(), new ArrayList<>());
        adapter.setSupportSetCover(false);
        recyclerView.setAdapter(adapter);
    }

    private void showPhotos(List<String> photos) {
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        // The empty view is inflated once and then kept.
        if (!recyclerView.hasSetEmptyView()) {
            View emptyView = LayoutInflater.from(getContext()).inflate(LayoutIds.artistPhotoEmptyView, null);
            recyclerView.setEmptyView(emptyView);
        }
        adapter.setPhotoUrls(photos);
        hideLoading();
    }

    private void loadPhotos(String artist) {
        showLoading();
        TaskExecutor.execute(() -> fetchPhotos(artist), true);
    }

    private List<String> fetchArtistPhotos(String artist) {
        return ArtistPicLoader.fetchArtistPics(MusicUtils.normalizeText(artist));
    }

    private void fetchPhotos(String artist) {
        // Runs on the executor, because resolveArtist can block for up to six seconds.
        String subArtist = resolveArtist(artist);
        final List<String> photos = fetchArtistPhotos(subArtist);
        ThreadUtils.runOnUiThread(() -> showPhotos(photos));
    }

    // Asks Apple Music for the artist name, waiting at most 6 seconds
    private String resolveArtist(String artist) {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        // Without a current item or ISRC, the lookup is skipped and the given artist is returned.
        if (currentItem != null && !TextUtils.isEmpty(currentItem.isrc)) {
            // The one-element array lets the anonymous listener write the result while the local
            // variable stays effectively final.
            final String[] wrapper = new String[] { artist };
            // Count of 1: either the success or the error callback releases the wait.
            CountDownLatch latch = new CountDownLatch(1);
            AppleApi.fetchSongByIsrc(currentItem.isrc, new TApiListener() {
                public void handleSong(TSongInfo tSongInfo) {
                    wrapper[0] = tSongInfo.artistName;
                    latch.countDown();
                }

                @Override
                public void onError(String error, int code, String isoCC) {
                    latch.countDown();
                }

                @Override
                public void onSuccess(Object result) {
                    handleSong((TSongInfo) result);
                }
            });
            try {
                // Waits at most 6 seconds. The await result is ignored, so a timeout, an
                // interruption and an error all keep the original artist.
                latch.await(6, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
            // An empty artist name from the lookup leaves the given name unchanged.
            if (!TextUtils.isEmpty(wrapper[0])) {
                artist = wrapper[0];
            }
        }
        return artist;
    }

    private void showLoading() {
        // The loading view and the grid are toggled together; nothing changes if the layout has no
        // loading view.
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private String currentArtist() {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        // Returns an empty string when nothing is playing, so onInit can compare without a null
        // check.
        return currentItem == null ? "" : currentItem.getArtist();
    }

    @Override
    public void onInit() {
        String artist = currentArtist();
        // For example, if lastArtist is A and the adapter holds photos, another onInit with A does
        // nothing. A switch to B, or A with no photos, starts a new load.
        if (adapter != null
                && (!artist.equals(lastArtist) || CollectionUtils.isEmpty(adapter.getPhotoUrls()))) {
            lastArtist = artist;
            loadPhotos(artist);
        }
    }
}
