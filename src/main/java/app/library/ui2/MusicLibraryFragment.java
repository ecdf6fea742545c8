/*
 * Pages through the song rows chosen by buildSongSelection, shows a header with a song count and
 * shortcut buttons, and plays songs from that same selection. queryPage reads one page at the
 * inherited sortOrder and pageIndex and keeps only items whose local file exists. The header count
 * is computed on TaskExecutor and posted to the UI thread, where updateSongCount drops it if the
 * activity is gone. Tapping a song builds a LibQueueSource from the same selection and order, so
 * the queue matches the list.
 */
package app.library.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galvalia.music.base.queue.LibQueueSource;
import com.galvalia.music.base.ui.MediaFolderActivity;
import com.galvalia.music.base.ui.SelfPlaylistSongsActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.music.ui.song.RecentPlayActivity;
import com.torlabex.music.ui.view.MusicEmptyView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.dialog.ListPickerDialog;

import resources.AppArrays;
import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;

public class MusicLibraryFragment extends PagedRecyclerFragment {
    private void refreshSongCount(View headerView) {
        // Counts distinct file_path values, so rows sharing one path count once; runs on the
        // background task started by onViewAttached.
        final int count = MusicDbHelper.countDistinctValues(getContext(), this.buildSongSelection(), "file_path");
        ThreadUtils.runOnUiThread(() -> updateSongCount(headerView, count));
    }

    private void showSortDialog() {
        String[] labels = getResources().getStringArray(AppArrays.sortOrderLabels);
        int[] values = getResources().getIntArray(AppArrays.sortOrderValues);
        ListPickerDialog dialog = new ListPickerDialog(getContext(), labels, values, sortOrder);
        dialog.setOnPickListener((pair) -> onSortSelected(pair));
        dialog.show();
    }

    private String buildSongSelection() {
        // Excludes rows whose play_list_id equals Integer.MAX_VALUE and keeps only video_source_id
        // 0; queryPage, the song count and the play queue all use this string.
        String selection = "media_type=2 AND play_list_id!=" + Integer.MAX_VALUE;
        return selection + " AND video_source_id=0";
    }

    private void openMediaFolder(View view) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", 2);
        startActivity(intent);
    }

    private void openRecentPlay(View view) {
        Intent intent = new Intent(getContext(), RecentPlayActivity.class);
        intent.putExtra("mediaType", 2);
        startActivity(intent);
    }

    private void openFavorites(View view) {
        Intent intent = new Intent(getContext(), SelfPlaylistSongsActivity.class);
        PlayListInfo playListInfo = new PlayListInfo();
        // The id and FAVORITE_MUSIC type are set on a new PlayListInfo passed as the playListInfo
        // extra for SelfPlaylistSongsActivity.
        playListInfo.id = 2147483645L;
        playListInfo.playListType = PlayListType.FAVORITE_MUSIC;
        playListInfo.name = Framework.getContext().getString(AppStrings.favoriteListName);
        intent.putExtra("playListInfo", playListInfo);
        startActivity(intent);
    }

    private void onSortClick(View view) {
        showSortDialog();
    }

    private void playAllSongs(View view) {
        // Shuffles only the items already loaded in the adapter, not every row the selection
        // matches.
        MusicPlayHelper.shufflePlayList(getContext(), getString(AppStrings.allSongsTitle), adapter.getItems());
    }

    private void onSortSelected(Pair<String, Integer> pair) {
        // Only the Integer value of the picked pair is used; the String label is ignored.
        changeSortOrder(pair.second);
    }

    private void onSongClick(int index, MusicItemInfo itemInfo) {
        LibQueueSource.LibSelection libSelection = new LibQueueSource.LibSelection();
        libSelection.selection = buildSongSelection();
        // The queue is built from the same selection with the current sortOrder.
        libSelection.sortType = sortOrder;
        LibQueueSource queue = new LibQueueSource(getString(AppStrings.allSongsTitle), libSelection, itemInfo);
        MusicPlayHelper.playWithSource(getContext(), itemInfo, queue);
    }

    private void updateSongCount(View headerView, int count) {
        // The count arrives from a background task, so the activity may have finished by the time
        // this runs.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        TextView countView = headerView.findViewById(AppIds.songCountTV);
        countView.setText(getString(AppStrings.songCountFormat, count));
    }

    @Override
    protected View createEmptyView() {
        return new MusicEmptyView(getContext());
    }

    @Override
    protected View createHeaderView() {
        View headerView = LayoutInflater.from(getContext()).inflate(AppLayouts.songListHeaderLayout, null);
        headerView.findViewById(AppIds.folderBtn).setOnClickListener(this::openMediaFolder);
        headerView.findViewById(AppIds.recentPlayView).setOnClickListener(this::openRecentPlay);
        headerView.findViewById(AppIds.favoriteView).setOnClickListener(this::openFavorites);
        headerView.findViewById(AppIds.sortBtn).setOnClickListener(this::onSortClick);
        headerView.findViewById(AppIds.playAllBtn).setOnClickListener(this::playAllSongs);
        // Starts the first count load as soon as the header exists.
        onViewAttached(headerView);
        return headerView;
    }

    @Override
    protected int getItemType() {
        return 3;
    }

    @Override
    protected PagedRecyclerFragment.PageResult queryPage(Bundle searchArgs) {
        // pageIndex and getPageSize decide the window; sortOrder keeps this page in the same order
        // as the queue built in onSongClick.
        List<MusicItemInfo> originalItems = MusicDbHelper.getMusicItemsPage(Framework.getContext(), buildSongSelection(), sortOrder, pageIndex, getPageSize());
        List<MusicItemInfo> items = new ArrayList();
        for (MusicItemInfo item : originalItems) {
            // Skips items with no local path or whose file is gone from disk.
            if (TextUtils.isEmpty(item.getLocalFilePath()) || !(new File(item.getLocalFilePath())).exists()) {
                continue;
            }

            // Duplicates within the page are dropped by List.contains, which relies on
            // MusicItemInfo.equals.
            if (!items.contains(item)) {
                items.add(item);
            }
        }
        // hasMore follows the raw page, not the filtered one: a page of 20 rows with all 20 files
        // missing returns an empty list but still reports more, so paging continues.
        return new PageResult(items, originalItems.size() > 0);
    }

    @Override
    protected void onViewAttached(View view) {
        TaskExecutor.execute(() -> refreshSongCount(view), true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every song tap goes to onSongClick, which plays it with the full library queue.
        adapter.setClickListener((index, itemInfo) -> onSongClick(index, itemInfo));
    }
}
