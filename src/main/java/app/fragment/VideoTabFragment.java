/*
 * Supplies the video tab's layout to PlaceholderTabFragment and wires its watchlist row, when the
 * layout has one, to open VideoPlaylistActivity.
 */
package app.fragment;

import com.elrelor.R;

import android.content.Intent;
import android.view.View;

import com.elrelor.ui.VideoPlaylistActivity;

import app.library.ui2.PlaceholderTabFragment;

public class VideoTabFragment extends PlaceholderTabFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_video_tab;
    }

    private void openVideoPlaylist(View view) {
        Intent intent = new Intent(getContext(), VideoPlaylistActivity.class);
        getContext().startActivity(intent);
    }

    @Override
    protected void setupExtraViews(View view) {
        View videoPlaylistItem = view.findViewById(R.id.watchlist_layout);
        // The layout may lack this row; in that case no click is wired.
        if (videoPlaylistItem != null) {
            videoPlaylistItem.setOnClickListener(this::openVideoPlaylist);
        }
    }
}
