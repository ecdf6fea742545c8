/*
 * Bottom-sheet picker that lets the user select one or more local playlists, or create a new one,
 * and reports the result through OnPlaylistsChosenListener. The constructor installs an empty
 * PlaylistAdapter. onStart then runs loadPlaylists as a TaskExecutor task, which queries stored
 * playlists of the dialog's media type and prepends a favorites entry. When TMDB support and
 * setWatchlistEnabled are both on, it also prepends a watchlist entry, then posts the list to the
 * adapter on the UI thread. Done reports the adapter's selected playlists; create opens
 * PlaylistNameDialog and reports the one new playlist. setWatchlistEnabled must be called before
 * show, because it is read during that load.
 */
package app.dialog2;

import app.playlist.provider.PlaylistProviderRegistry;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import toast.ToastUtils;
import app.ui.adapter.PlaylistAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MediaRecordDb;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.torlabex.whatsapp.sticker.util.StringHelper;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class PlaylistPickerDialog extends FullScreenBottomSheetDialog {
    /**
     * Matched against the playlist_type column and forwarded to PlaylistNameDialog. A value of 1
     * switches the favorites entry to its video variant.
     */
    private int mediaType;
    private String title;
    /**
     * Passed to PlaylistNameDialog as its third-party playlist id. It stays null unless
     * setDefaultName was called.
     */
    private String defaultName;
    private boolean watchlistEnabled;
    private OnPlaylistsChosenListener listener;
    private RecyclerView recyclerView;
    private ImageView appIcon;
    private View createButton;
    private View doneButton;
    private PlaylistAdapter adapter;

    public interface OnPlaylistsChosenListener {
        void onChosen(List<PlayListInfo> items);
    }

    public PlaylistPickerDialog(Context context) {
        // Chains to no title and media type 0, which buildPlaylists treats as the music-favorites
        // case.
        this(context, null);
    }

    public PlaylistPickerDialog(Context context, String title) {
        this(context, title, 0);
    }

    public PlaylistPickerDialog(Context context, int mediaType) {
        this(context, null, mediaType);
    }

    public PlaylistPickerDialog(Context context, String title, int mediaType) {
        super(context, true);
        setContentView(LayoutIds.dialogPlaylistPicker);
        initViews();
        DensityUtils.setWidthRatio(getWindow(), 0.95f);

        // Assigned after initViews, which works because nothing reads these fields until a click
        // or onStart.
        this.title = title;
        this.mediaType = mediaType;

        LinearLayoutManager lm = new LinearLayoutManager(context);
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        adapter = new PlaylistAdapter(context, new ArrayList<>());
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(adapter);
        appIcon.setImageResource(StringHelper.getAppIconRes(Framework.getConfig().getAppName()));
    }

    /**
     * The adapter starts empty. loadPlaylists fills it once the dialog shows, after the caller's
     * setWatchlistEnabled, by posting the list back to the UI thread.
     */
    @Override
    protected void onStart() {
        super.onStart();
        loadAsync(getContext());
    }

    private void initViews() {
        recyclerView = findViewById(ViewIds.recyclerView);
        appIcon = findViewById(ViewIds.appIcon);
        createButton = findViewById(ViewIds.createButton);
        doneButton = findViewById(ViewIds.okButton);
        createButton.setOnClickListener(this::onCreateClick);
        doneButton.setOnClickListener(this::onDoneClick);
    }

    public void setWatchlistEnabled(boolean watchlistEnabled) {
        this.watchlistEnabled = watchlistEnabled;
    }

    // Counts the entries stored under the watchlist's fixed playlist id
    private int getWatchlistCount() {
        // Counts distinct tb_id values rather than rows, so several rows for the same entry count
        // once.
        return MediaRecordDb.countDistinctColumn(getContext(), "play_list_id=2147483643", null, "tb_id");
    }

    private void onCreateClick(View v) {
        openCreateDialog();
    }

    private void onDoneClick(View v) {
        submitSelection();
    }

    private void showPlaylists(List<PlayListInfo> playLists) {
        adapter.setItems(playLists);
    }

    /**
     * Runs on the background task started by loadAsync. The database queries happen here, and only
     * the adapter update is posted to the UI thread.
     */
    private void loadPlaylists(Context context) {
        List<PlayListInfo> playLists = buildPlaylists(context);

        if (Framework.getConfig().supportTMDB() && watchlistEnabled) {
            PlayListInfo item = new PlayListInfo();
            // Fixed id of the virtual watchlist playlist
            item.id = 2147483643L;
            item.playListType = PlayListType.WATCHLIST;
            item.playlistMediaType = 1;
            item.name = getContext().getString(StringIds.watchlist);
            item.songCount = getWatchlistCount();
            // Inserted at index 0 after buildPlaylists has already put favorites there, giving the
            // order watchlist, favorites, then stored playlists.
            playLists.add(0, item);
        }

        ThreadUtils.runOnUiThread(() -> showPlaylists(playLists));
    }

    /**
     * Wraps the new playlist in a one-element list, so the listener gets the same shape as a Done
     * selection. The picker then closes as well.
     */
    private void onPlaylistCreated(PlayListInfo pl) {
        if (listener != null) {
            List<PlayListInfo> list = new ArrayList<>();
            list.add(pl);
            listener.onChosen(list);
        }
        dismiss();
    }

    private void loadAsync(Context context) {
        // onStart runs again if the dialog is shown again, which starts another load.
        TaskExecutor.execute(() -> loadPlaylists(context), true);
    }

    private List<PlayListInfo> buildPlaylists(Context context) {
        // Lists only playlists with no yt_playlist_id and a matching type. The returned list must
        // be mutable, because entries are inserted into it at index 0.
        List<PlayListInfo> playLists = MediaRecordDb.queryPlayLists(context, "yt_playlist_id is null AND playlist_type=" + mediaType, null);
        PlayListInfo item = new PlayListInfo();
        // Fixed id of the virtual favorites playlist
        item.id = 2147483645L;
        item.name = context.getString(StringIds.favoriteMusic);
        item.playListType = PlayListType.FAVORITE_MUSIC;
        // Favorites default to music. For mediaType 1 the name, type and media type are switched
        // to video before counting, so the count provider is chosen for the final type.
        if (mediaType == 1) {
            item.name = context.getString(StringIds.favoriteVideo);
            item.playListType = PlayListType.FAVORITE_VIDEO;
            item.playlistMediaType = 1;
        }
        item.songCount = PlaylistProviderRegistry.forType(item.playListType).count(context, item);
        playLists.add(0, item);
        return playLists;
    }

    private void submitSelection() {
        // With nothing selected, a toast appears and the dialog stays open so the user can still
        // pick.
        if (CollectionUtils.isEmpty(adapter.getSelectedPlaylists())) {
            ToastUtils.makeText(Framework.getContext(), StringIds.noPlaylistSelected).show();
            return;
        }

        if (listener != null) {
            listener.onChosen(adapter.getSelectedPlaylists());
        }
        dismiss();
    }

    private void openCreateDialog() {
        // Opened on the top activity rather than this dialog's context. The title is passed on
        // unchanged, so it is null when the context-only or media-type constructor was used.
        PlaylistNameDialog playlistNameDialog = new PlaylistNameDialog(ActivityTracker.getInstance().getTopActivity(), title);
        playlistNameDialog.setThirdPartyPlaylistId(defaultName);
        playlistNameDialog.setMediaType(mediaType);
        playlistNameDialog.setListener(item -> onPlaylistCreated(item));
        playlistNameDialog.show();
    }

    public void setListener(OnPlaylistsChosenListener listener) {
        this.listener = listener;
    }

    public void setDefaultName(String name) {
        this.defaultName = name;
    }
}
