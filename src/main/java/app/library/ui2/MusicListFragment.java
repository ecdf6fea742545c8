/*
 * Extends the paged list with music-library behaviour. It wraps the subclass filter with a
 * hidden-row exclusion, reads pages from the music database and keeps only entries whose local
 * file exists. Taps and the shuffle button start playback with a queue source built from the same
 * filter, the saved sort order and the title. The header it builds wires the shuffle, folder,
 * manage and sort buttons and sets up or hides the cast route button, then lets subclasses adjust
 * it before the song count is refreshed off the UI thread. A sort order picked in the dialog is
 * applied to the list and also stored, and the stored value seeds the initial order.
 */
package app.library.ui2;

import app.cast2.CastManager;
import app.dialog.ListPickerDialog;

import guide.BaseGuideActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.mediarouter.app.MediaRouteButton;

import com.galvalia.music.base.queue.LibQueueSource;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.MediaFolderActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import prefs.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import resources.AppArrays;
import resources.AppIds;
import resources.AppLayouts;
import resources.AppStrings;
import resources.DrawableRes;

/**
 * 封装音乐列表页常用功能的抽象 Fragment。
 * <p>
 * 抽象概念：
 * - 分页处理：依托 {@link PagedRecyclerFragment} 提供的分页框架实现加载
 * - 顶部快捷入口：包含随机播放、批量管理、本地媒体、排序、Cast 按钮
 * - 基础配置：子类只需声明标题查询语句等差异化内容
 */
public abstract class MusicListFragment extends PagedRecyclerFragment {
    private boolean isCastActivity() {
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        // True only when the activity the tracker reports on top is a BaseGuideActivity; in that
        // case the header buttons get the alternate background.
        if (activity != null && activity instanceof BaseGuideActivity) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The base class creates the adapter in its own onViewCreated, so super must run before
        // the click listener is set.
        adapter.setClickListener((index, info) -> playSongAt(index, info));
    }

    /**
     * 子类提供页面标题，用于写入播放队列的来源信息。
     */
    protected abstract String getTitle();

    /**
     * 子类提供的列表查询条件，返回为空时不附加额外过滤。
     */
    protected abstract String getSelection();

    /**
     * 与 {@link #getSelection()} 对应的占位参数，子类可根据需求裁剪。
     */
    protected abstract String[] getSelectionArgs();

    /**
     * 提供字段用于统计歌曲数量。
     */
    protected String getSourceKey() {
        // This is the column handed to the distinct count, so the header shows the number of
        // distinct values in this column, not the number of rows.
        return "src";
    }

    /**
     * 子类可覆盖以调整头部内容，默认拓展 Cast 按钮与监听器。
     */
    @Override
    @CallSuper
    protected View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View header = inflater.inflate(getHeaderLayoutResId(), null);
        // 配置头部公共交互，子类可在 configureHeader 中增量覆写
        View shuffleBtn = header.findViewById(AppIds.shuffle_btn);
        if (shuffleBtn != null) {
            shuffleBtn.setOnClickListener(v -> playRandom(v));
            if (isCastActivity()) {
                shuffleBtn.setBackgroundResource(DrawableRes.header_btn_bg);
            }
        }

        View folderBtn = header.findViewById(AppIds.folder_btn);
        if (folderBtn != null) {
            folderBtn.setOnClickListener(v -> openMediaFolder(v));
            if (isCastActivity()) {
                folderBtn.setBackgroundResource(DrawableRes.header_btn_bg);
            }
        }

        View manageBtn = header.findViewById(AppIds.manage_btn);
        if (manageBtn != null) {
            manageBtn.setOnClickListener((v) -> openBatchSelect(v));
            if (isCastActivity()) {
                manageBtn.setBackgroundResource(DrawableRes.header_btn_bg);
            }
        }

        View orderBtn = header.findViewById(AppIds.order_btn);
        if (orderBtn != null) {
            orderBtn.setOnClickListener((v) -> showSortDialog(v));
            if (isCastActivity()) {
                orderBtn.setBackgroundResource(DrawableRes.header_btn_bg);
            }
        }

        MediaRouteButton mediaRouteButton = header.findViewById(AppIds.media_route_btn);
        if (mediaRouteButton != null) {
            // When cast is unsupported the route button is hidden. Otherwise it is bound to the
            // cast framework with the context from Framework.
            if (!CastManager.getInstance().isCastSupported()) {
                mediaRouteButton.setVisibility(View.GONE);
            } else {
                CastButtonFactory.setUpMediaRouteButton(Framework.getContext(), mediaRouteButton);
            }
        }

        // configureHeader runs before onViewAttached, so subclass changes, such as the downloaded
        // page hiding the cast button, are in place before the count refresh starts.
        configureHeader(header);
        onViewAttached(header);
        return header;
    }

    /**
     * 提供给子类覆盖完成更具体的头部设置。
     */
    protected void configureHeader(View topView) {
    }

    /**
     * 打乱当前列表并从第一首开始播放。
     */
    private void playRandom(View v) {
        // The shuffle button lives in the header, which applyResult adds only after a page with
        // items and removes after an empty reload. Shuffling works on a copy, so the adapter order
        // does not change.
        List items = new ArrayList(getItems());
        Collections.shuffle(items);
        MusicItemInfo musicItemInfo = (MusicItemInfo) items.get(0);
        // The randomly picked song plays first, and the queue source is built with shuffle set to
        // true.
        MusicPlayHelper.playSourceAtPosition(getContext(), musicItemInfo, createQueueSource(musicItemInfo, true));
    }

    /**
     * 头部视图的布局资源。
     */
    protected int getHeaderLayoutResId() {
        return AppLayouts.layout_song_list_header;
    }

    private void openMediaFolder(View v) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", 2);
        startActivity(intent);
    }

    private void openBatchSelect(View v) {
        // The current items reach the batch activity through ObjectCache under the key
        // "batchSelectData", not through the intent.
        ObjectCache.putCachedObject("batchSelectData", getItems());

        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        getContext().startActivity(intent);
    }

    protected int getSavedSortOrder() {
        // Returns 0 when nothing has been saved yet. saveSortOrder writes the same key.
        return PreferenceStore.getInt("key_song_order", 0);
    }

    private void showSortDialog(View v) {
        String[] labels = getResources().getStringArray(AppArrays.sort_names);
        int[] values = getResources().getIntArray(AppArrays.sort_values);
        // The current sortOrder is passed in as the preselected value.
        ListPickerDialog dialog = new ListPickerDialog(getContext(), labels, values, sortOrder);
        dialog.setOnPickListener(pair -> onSortSelected(pair));
        dialog.show();
    }

    private void onSortSelected(Pair pair) {
        // pair.second holds the value picked from sort_values. The list is re-sorted and refreshed
        // through changeSortOrder, and the value is then stored so later queue sources and later
        // fragments use it.
        changeSortOrder((Integer) pair.second);
        saveSortOrder((Integer) pair.second);
    }

    @Override
    protected int getInitialSortOrder() {
        return getSavedSortOrder();
    }

    protected int getSongCount() {
        // Runs a database count, which is why it is only called from the background task started
        // in onViewAttached. It uses buildSelection, so hidden rows are left out exactly as in the
        // list.
        return MusicDbHelper.countDistinctColumn(getContext(), buildSelection(), getSelectionArgs(), getSourceKey());
    }

    private void updateSongCount(View v, int count) {
        // The count finishes on a worker thread, so by then the activity may be gone; in that case
        // the view is left alone.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        TextView songCount = v.findViewById(AppIds.song_count);
        if (songCount != null) {
            songCount.setText(getString(AppStrings.song_count_format, count));
        }
    }

    private void refreshSongCount(View v) {
        int songCount = getSongCount();
        // The count is taken on the worker thread, and only the text update is posted to the UI
        // thread.
        ThreadUtils.runOnUiThread(() -> updateSongCount(v, songCount));
    }

    private void saveSortOrder(int order) {
        PreferenceStore.putInt("key_song_order", order);
    }

    private void playSongAt(int position, MusicItemInfo info) {
        // Playback starts at the tapped item. The queue is rebuilt from the filter and the saved
        // sort order, not from the adapter's loaded pages.
        MusicPlayHelper.playWithSource(getContext(), info, createQueueSource(info, false));
    }

    private LibQueueSource createQueueSource(MusicItemInfo info, boolean shuffle) {
        LibQueueSource.LibSelection selection = new LibQueueSource.LibSelection();
        selection.selection = buildSelection();
        selection.selectionArgs = getSelectionArgs();
        // Uses the stored preference rather than the fragment's sortOrder field; onSortSelected
        // updates both.
        selection.sortType = getSavedSortOrder();
        selection.shuffle = shuffle;

        String title = getTitle();
        return new LibQueueSource(title, selection, info);
    }

    private String buildSelection() {
        String selectionStr = getSelection();
        String selection;
        if (!TextUtils.isEmpty(selectionStr)) {
            // The parentheses keep an OR inside the subclass filter from binding with the hidden
            // check. For example, "media_type=2" becomes "(media_type=2) AND (is_hidden=0)". A
            // null or empty filter gives just "is_hidden=0".
            selection = "(" + selectionStr + ")" + " AND " + "(is_hidden=0)";
        } else {
            selection = "is_hidden=0";
        }

        return selection;
    }

    @Override
    protected PageResult queryPage(@Nullable Bundle args) {
        // 从数据库中查询数据，并且做有效性保护
        List musicItems = MusicDbHelper.queryMusicItemsPaged(Framework.getContext(), buildSelection(), getSelectionArgs(), sortOrder, pageIndex, getPageSize());
        // Rows with no path or a missing file are skipped, and duplicates by equals are removed. A
        // page can therefore hold fewer items than the page size, or none at all.
        List items = new ArrayList();
        for (Object item : musicItems) {
            MusicItemInfo itemInfo = (MusicItemInfo) item;
            if (TextUtils.isEmpty(itemInfo.getLocalFilePath())) {
                continue;
            }
            if (!new File(itemInfo.getLocalFilePath()).exists()) {
                continue;
            }
            if (!items.contains(itemInfo)) {
                items.add(itemInfo);
            }
        }
        // hasMore is based on the raw row count before filtering. A page whose rows were all
        // dropped still reports more data, and applyResult then requests the next page at once.
        return new PageResult(items, musicItems.size() > 0);
    }

    @Override
    protected void onViewAttached(View header) {
        // The count queries the database, so it runs on the executor. It runs again each time the
        // header is attached, which includes after every page that returns items.
        TaskExecutor.execute(() -> refreshSongCount(header), true);
    }

    @Override
    protected int getItemType() {
        // Passed to adapter.setDialogMode by the base class when the adapter is created.
        return 3;
    }
}
