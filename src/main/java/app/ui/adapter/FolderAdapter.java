/*
 * Lists media folders; each row shows the folder name, a count-and-path subtitle, and a dimmed
 * look plus badge when the folder is hidden. listType selects the behavior: 0 opens
 * FolderVideoListActivity with the folder, while any other value builds a library PlayListInfo and
 * opens FolderSongListActivity with it. The menu icon opens FolderActionDialog with the same
 * listType. getItemCount caps the row count at maxItems unless it is -1.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.FolderActionDialog;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import com.galvalia.music.base.ui.FolderSongListActivity;
import com.galvalia.music.base.ui.FolderVideoListActivity;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.Folder;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.db.PlayListType;

import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {

    private Context context;
    private List<Folder> folders;
    // -1 means no limit on the number of shown folders
    private int maxItems = -1;
    private int listType;

    public FolderAdapter(Context context, List<Folder> folders, int listType) {
        this.context = context;
        this.folders = folders;
        this.listType = listType;
    }

    /**
     * Any path containing "Android/media" gets a localized label; otherwise the external storage
     * root is cut out. Example: root "/storage/emulated/0" and path
     * "/storage/emulated/0/Music/Rock" give "/Music/Rock". replace removes every occurrence, not
     * only a leading one, and any exception falls back to the raw path.
     */
    private String getDisplayPath(Folder folder) {
        try {
            if (folder.path.contains("Android/media")) {
                return context.getString(StringIds.androidMedia);
            }
            String mainDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            return folder.path.replace(mainDir, "");
        } catch (Exception ignore) {
        }
        return folder.path;
    }

    private void showFolderMenu(Folder folder, View v) {
        FolderActionDialog menu = new FolderActionDialog(context, folder, listType);
        menu.show();
    }

    private void openFolder(Folder folder, View v) {
        if (listType == 0) {
            Intent intent = new Intent(context, FolderVideoListActivity.class);
            intent.putExtra("folder", folder);
            context.startActivity(intent);
        } else {
            PlayListInfo info = new PlayListInfo();
            info.playListType = PlayListType.LIBRARY;
            if (listType == 0) {
                info.playlistMediaType = 1;
            }
            // The playlist name is the folder name put into a format string, and songCount takes
            // the folder's mediaCount.
            info.name = context.getString(StringIds.folderPlaylistName, folder.name);
            info.songCount = folder.mediaCount;
            Intent intent = new Intent(context, FolderSongListActivity.class);
            intent.putExtra("playListInfo", info);
            intent.putExtra("folder", folder);
            context.startActivity(intent);
        }
    }

    /**
     * Duplicates by equals are ignored and new folders go to the end; the list must be non-null
     * and modifiable.
     */
    public void addFolder(Folder folder) {
        if (!folders.contains(folder)) {
            folders.add(folder);
            notifyDataSetChanged();
        }
    }

    /**
     * Subclasses may override this to inflate another layout, which must still hold every id
     * FolderViewHolder looks up.
     */
    protected int getItemLayoutId() {
        return LayoutIds.folderItem;
    }

    public void bindFolder(FolderViewHolder holder, int position) {
        Folder folder = folders.get(position);
        holder.titleView.setText(folder.name);
        holder.subtitleView.setText(getDisplayPath(folder));
        // The count label defaults to songs and switches to videos for listType 0; pairFormat then
        // joins it with the display path.
        String subtitle = context.getString(StringIds.songCount, folder.mediaCount);
        if (listType == 0) {
            subtitle = context.getString(StringIds.videoCount, folder.mediaCount);
        }
        holder.subtitleView.setText(context.getString(StringIds.pairFormat, subtitle, getDisplayPath(folder)));
        // A hidden folder is dimmed to 0.62 alpha and shows its badge; a visible one is reset to
        // full alpha with the badge gone, since holders are reused.
        holder.itemView.setAlpha(folder.isHide ? 0.62f : 1);
        holder.badgeView.setVisibility(folder.isHide ? View.VISIBLE : View.GONE);
        holder.menuView.setOnClickListener(v -> showFolderMenu(folder, v));
        holder.itemView.setOnClickListener(v -> openFolder(folder, v));
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FolderViewHolder(inflater.inflate(getItemLayoutId(), parent, false));
    }

    public void setFolders(List<Folder> folders) {
        this.folders = folders;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: maxItems 5 with 8 folders gives 5; -1 with 8 folders gives 8; a null or empty
        // list gives 0.
        return CollectionUtils.isEmpty(folders) ? 0 : maxItems != -1 ? Math.min(maxItems, folders.size()) : folders.size();
    }

    @Override
    public void onBindViewHolder(FolderViewHolder holder, int position) {
        bindFolder(holder, position);
    }

    static class FolderViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;
        public TextView subtitleView;
        public android.widget.ImageView badgeView;
        public android.widget.ImageView menuView;
        /**
         * Hides the inherited itemView, so the row click listener is set on the container child
         * found by id.
         */
        public View itemView;

        public FolderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.folderName);
            subtitleView = itemView.findViewById(ViewIds.folderInfo);
            badgeView = itemView.findViewById(ViewIds.hiddenIcon);
            menuView = itemView.findViewById(ViewIds.moreIcon);
            rootView = itemView.findViewById(ViewIds.folderLayout);
            this.itemView = itemView.findViewById(ViewIds.itemContainer);
        }
    }
}
