/*
 * Base for paged media lists that read rows from MediaRecordDb. A subclass supplies a base
 * selection and its arguments, and buildSelection adds a filter for hidden rows. queryPage loads
 * one page, drops rows whose local file is missing as well as duplicates, and the header shows a
 * count of distinct "src" values loaded on a background thread. The header also wires folder,
 * batch-select, sort-order, settings and cast buttons. A tapped item plays inside a queue built
 * from the same selection, arguments and saved sort order, which showOrderDialog changes and
 * persists under "key_video_order".
 */
package app.media.list;

import app.dialog.ListPickerDialog;

import app.library.ui2.PagedRecyclerFragment;

import guide.BaseGuideActivity;

import app.cast2.CastManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.mediarouter.app.MediaRouteButton;

import com.galvalia.music.base.queue.LibQueueSource;
import com.galvalia.music.base.ui.BatchSelectSongActivity;
import com.galvalia.music.base.ui.MediaFolderActivity;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.util.YoutubeIdHelper;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.ObjectCache;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import prefs.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import res.AppArrays;
import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public abstract class BaseMediaListFragment extends PagedRecyclerFragment {

    /**
     * The pair's second value is the chosen sort value. It is applied to the list and then saved,
     * so getVideoOrder returns it next time.
     */
    private void onOrderSelected(Pair pair) {
        changeSortOrder((Integer) pair.second);
        saveVideoOrder((Integer) pair.second);
    }

    private void showOrderDialog(View view) {
        // Titles and sort values come from two parallel resource arrays, and the current sortOrder
        // is passed in as the preselected entry.
        String[] titles = getResources().getStringArray(AppArrays.ORDER_TITLES);
        int[] sortTypes = getResources().getIntArray(AppArrays.ORDER_VALUES);
        ListPickerDialog dialog = new ListPickerDialog(getContext(), titles, sortTypes, sortOrder);
        dialog.setOnPickListener(this::onOrderSelected);
        dialog.show();
    }

    private void openSettingsActivity(View view) {
        Intent intent = new Intent();
        intent.setAction(BaseConstants.getSettingsAction());
        intent.setPackage(getContext().getPackageName());
        getContext().startActivity(intent);
    }

    private void playFromQueue(int kind, MusicItemInfo mii) {
        // The queue gets the same selection, arguments and saved order as the list, so playback
        // moves through items in the order shown.
        LibQueueSource.LibSelection selection = new LibQueueSource.LibSelection();
        selection.selection = buildSelection();
        selection.selectionArgs = getSelectionArgs();
        selection.sortType = getVideoOrder();
        LibQueueSource source = new LibQueueSource(getString(AppStrings.QUEUE_TITLE), selection, mii);
        MusicPlayHelper.playWithSource(getContext(), mii, source);
    }

    private void updateCountText(View headerView, int count) {
        // Runs later on the UI thread, after the background count finishes, so it does nothing
        // once the activity is gone.
        if (!ThreadUtils.isActivityAlive(getContext())) {
            return;
        }

        TextView textView = headerView.findViewById(AppIds.COUNT_TEXT);
        if (textView != null) {
            textView.setText(getString(AppStrings.ITEM_COUNT, count));
        }
    }

    private void loadCountAsync(View headerView) {
        // Counts distinct "src" values that match the list's selection, so rows sharing a src
        // count once. The result is then posted to the UI thread.
        int count = MediaRecordDb.countDistinctColumn(getContext(), buildSelection(), getSelectionArgs(), "src");
        ThreadUtils.runOnUiThread(() -> {
            updateCountText(headerView, count);
        });
    }

    private void saveVideoOrder(int order) {
        PreferenceStore.putInt("key_video_order", order);
    }

    private boolean supportsSaveToPhone() {
        return YoutubeIdHelper.isSaveSupported(getContext());
    }

    private String buildSelection() {
        // Wraps the base selection in parentheses so an OR inside it cannot slip past the hidden
        // filter. For example, "(A) OR (B)" becomes "((A) OR (B)) AND (is_hidden=0)"; without the
        // parentheses, is_hidden would bind only to B. An empty base gives just "is_hidden=0".
        String sSelection = getBaseSelection();
        if (!TextUtils.isEmpty(sSelection)) {
            sSelection = "(" + sSelection + ") AND (is_hidden=0)";
        } else {
            sSelection = "is_hidden=0";
        }

        return sSelection;
    }

    private boolean isCurrentActivityMain() {
        // True only when the top tracked activity is a BaseGuideActivity; header buttons get a
        // different background in that case.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        return activity != null && activity instanceof BaseGuideActivity;
    }

    private void openMediaFolder(View view) {
        Intent intent = new Intent(getContext(), MediaFolderActivity.class);
        intent.putExtra("mediaType", 0);
        startActivity(intent);
    }

    private void openBatchSelect(View view) {
        // The items go through ObjectCache under "batchSelectData" rather than inside the intent,
        // and the activity is opened in video mode.
        ObjectCache.putCachedObject("batchSelectData", getItems());
        Intent intent = new Intent(getContext(), BatchSelectSongActivity.class);
        intent.putExtra("isVideoMode", true);
        getContext().startActivity(intent);
    }

    protected int getLayoutId() {
        return AppLayouts.LIST_HEADER;
    }

    protected int getVideoOrder() {
        // Falls back to sort value 0 when nothing has been saved yet.
        return PreferenceStore.getInt("key_video_order", 0);
    }

    @Override
    protected int getInitialSortOrder() {
        return getVideoOrder();
    }

    @Override
    protected View createEmptyView() {
        return LayoutInflater.from(getContext()).inflate(AppLayouts.EMPTY_VIEW, null);
    }

    @Override
    protected View createHeaderView() {
        // Each button is looked up and configured only if the inflated layout has it. Settings
        // shows only when saving is supported, and the cast button is hidden when casting is
        // unsupported or set up with the Cast framework otherwise.
        View headerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        View folderView = headerView.findViewById(AppIds.FOLDER_BUTTON);
        if (folderView != null) {
            folderView.setOnClickListener(this::openMediaFolder);
            if (isCurrentActivityMain()) {
                folderView.setBackgroundResource(DrawableRes.HEADER_BUTTON_BACKGROUND);
            }
        }

        View batchSelectView = headerView.findViewById(AppIds.BATCH_SELECT_BUTTON);
        if (batchSelectView != null) {
            batchSelectView.setOnClickListener(this::openBatchSelect);
            if (isCurrentActivityMain()) {
                batchSelectView.setBackgroundResource(DrawableRes.HEADER_BUTTON_BACKGROUND);
            }
        }

        View orderView = headerView.findViewById(AppIds.ORDER_BUTTON);
        if (orderView != null) {
            orderView.setOnClickListener(this::showOrderDialog);
            if (isCurrentActivityMain()) {
                orderView.setBackgroundResource(DrawableRes.HEADER_BUTTON_BACKGROUND);
            }
        }

        View settingsView = headerView.findViewById(AppIds.SETTINGS_BUTTON);
        if (settingsView != null) {
            settingsView.setVisibility(supportsSaveToPhone() ? View.VISIBLE : View.GONE);
            settingsView.setOnClickListener(this::openSettingsActivity);
            if (isCurrentActivityMain()) {
                settingsView.setBackgroundResource(DrawableRes.HEADER_BUTTON_BACKGROUND);
            }
        }

        MediaRouteButton routeButton = headerView.findViewById(AppIds.ROUTE_BUTTON);
        if (routeButton != null) {
            if (!CastManager.getInstance().isCastSupported()) {
                routeButton.setVisibility(View.GONE);
            } else {
                CastButtonFactory.setUpMediaRouteButton(Framework.getContext(), routeButton);
            }
        }

        // Runs after the defaults above so subclasses can hide buttons or replace their click
        // listeners.
        setupExtraViews(headerView);
        // Starts the background count for this header.
        onViewAttached(headerView);

        return headerView;
    }

    protected void setupExtraViews(View headerView) {

    }

    @Override
    protected int getSpanCount() {
        return 0;
    }

    @Override
    protected int getItemType() {
        return 3;
    }

    @Override
    protected PageResult queryPage(Bundle args) {
        List<MusicItemInfo> mmiListRaw = MediaRecordDb.queryMusicItemsPaged(Framework.getContext(), buildSelection(),
                getSelectionArgs(), sortOrder, pageIndex, getPageSize());
        List<MusicItemInfo> mmiList = new ArrayList<>();
        for (MusicItemInfo mii: mmiListRaw) {
            if (isMissingFile(mii)) {
                continue;
            }
            if (!mmiList.contains(mii)) {
                mmiList.add(mii);
            }
        }
        return new PageResult(mmiList, mmiListRaw.size() > 0);
    }

    @Override
    protected void onViewAttached(View view) {
        // The count query runs through TaskExecutor, off the UI thread.
        TaskExecutor.execute(() -> {
            loadCountAsync(view);
        }, true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes item clicks to queued playback and ignores the click kind.
        adapter.setClickListener((kind, mii) -> {
            playFromQueue(kind, mii);
        });
    }

    /**
     * May return an empty string, in which case only the hidden filter applies, and its '?'
     * placeholders must match getSelectionArgs.
     */
    protected abstract String getBaseSelection();
    protected abstract String[] getSelectionArgs();
    /**
     * A row counts as missing when its local path is empty or no file exists at that path;
     * subclasses that list rows without local files override this.
     */
    protected boolean isMissingFile(MusicItemInfo mii) {
        if (TextUtils.isEmpty(mii.getLocalFilePath())) {
            return true;
        }

        File localFile = new File(mii.getLocalFilePath());
        return !localFile.exists();
    }
}
