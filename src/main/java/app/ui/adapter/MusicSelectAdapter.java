/*
 * Lists MusicItemInfo rows, each with a checkbox, and keeps the chosen ones in selectedItems, with
 * an optional cap on how many may be chosen. A check comes from the checkbox, or from a row tap
 * that toggles it, into onItemCheckChanged. That method enforces the cap, updates selectedItems,
 * may start a downloaded check for the row's menu button, and then calls SelectionListener and
 * CheckChangeListener. Binding shows each row's state from MusicSelectionChecker when one is set,
 * otherwise from selectedItems. The downloaded check is handed to TaskExecutor and applies its
 * result on the UI thread only if the holder still shows the same item.
 */
package app.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog2.TrackActionDialog;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.galvalia.music.base.ui.view.MusicCoverView;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.TaskExecutor;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import toast.ToastUtils;

public class MusicSelectAdapter extends RecyclerView.Adapter<MusicSelectAdapter.MusicViewHolder> {

    private List items;
    private Context context;
    /**
     * Selected items are kept in the order they were checked. SelectionListener receives this list
     * itself, while getSelectedItems hands out a copy.
     */
    private List selectedItems = new ArrayList<>();
    private SelectionListener selectionListener;
    private MusicSelectionChecker selectionChecker;
    /**
     * Zero or less means no cap, since both selectAll and checkLimitReached only act on a value
     * above zero.
     */
    private int maxSelectCount = 0;
    private CheckChangeListener checkChangeListener;
    private boolean autoDownload = false;
    /**
     * Only compared with 0 in bindItem, where the result is passed as the last argument of
     * coverView.updateStatus.
     */
    private int downloadMode = 2;
    private boolean altCheckStyle = false;

    public MusicSelectAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(List items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setAltCheckStyle(boolean altCheckStyle) {
        this.altCheckStyle = altCheckStyle;
    }

    public void setMaxSelectCount(int maxSelectCount) {
        this.maxSelectCount = maxSelectCount;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }

    public void setCheckChangeListener(CheckChangeListener checkChangeListener) {
        this.checkChangeListener = checkChangeListener;
    }

    public void setAutoDownload(boolean autoDownload) {
        this.autoDownload = autoDownload;
    }

    /**
     * Listeners are told with the now empty list; CheckChangeListener is not called for the items
     * that were unchecked.
     */
    public void clearSelection() {
        selectedItems.clear();
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems);
        }
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectionChecker(MusicSelectionChecker selectionChecker) {
        this.selectionChecker = selectionChecker;
    }

    public void selectAll() {
        // Works all or nothing. With a cap of 50, a list of 60 only shows the tip and leaves the
        // selection unchanged, while a list of 50 selects every item without calling
        // CheckChangeListener.
        if (maxSelectCount > 0 && items.size() > maxSelectCount) {
            ToastUtils.makeText(Framework.getContext(), context.getString(StringIds.selectLimitTip, maxSelectCount)).show();
            return;
        }

        selectedItems.clear();
        selectedItems.addAll(items);
        notifyDataSetChanged();
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems);
        }
    }

    /**
     * Returns true, and shows the tip, once the selection already holds maxSelectCount items. For
     * example, with a cap of 3 and 3 selected, the fourth check is refused.
     */
    private boolean checkLimitReached() {
        if (maxSelectCount > 0 && selectedItems.size() >= maxSelectCount) {
            ToastUtils.makeText(Framework.getContext(), context.getString(StringIds.selectLimitTip, maxSelectCount)).show();
            return true;
        }
        return false;
    }

    private void setMenuVisible(MusicViewHolder holder, boolean visible) {
        holder.menuView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void checkDownloadedAsync(MusicViewHolder holder, MusicItemInfo item) {
        TaskExecutor.execute(() -> {
            updateMenuVisibility(item, holder);
        }, true);
    }

    /**
     * Checks the download state where TaskExecutor runs it, then posts the result to the UI
     * thread. By then the holder may have been recycled, so the menu is changed only if the
     * holder's position is valid, inside the list and still holds this exact item instance,
     * compared with == rather than equals.
     */
    private void updateMenuVisibility(MusicItemInfo item, MusicViewHolder holder) {
        boolean downloaded = MusicDownloadHelper.isDownloaded(context, item);
        ThreadUtils.runOnUiThread(() -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && pos < items.size() && items.get(pos) == item) {
                setMenuVisible(holder, downloaded);
            }
        });
    }

    private void onItemCheckChanged(MusicViewHolder holder, MusicItemInfo item, CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // Unchecking the box here fires this method again with isChecked false. That call
            // removes nothing, hides the menu and reports an unchecked item to both listeners,
            // while the refused check itself is never reported.
            if (checkLimitReached()) {
                holder.checkBox.setChecked(false);
                return;
            }
            selectedItems.add(item);
            // With autoDownload on, the menu button appears only after the downloaded check
            // confirms the item is downloaded.
            if (autoDownload) {
                checkDownloadedAsync(holder, item);
            }
        } else {
            // Removes the first entry equal to item.
            selectedItems.remove(item);
            holder.menuView.setVisibility(View.GONE);
        }
        if (selectionListener != null) {
            selectionListener.onSelectionChanged(selectedItems);
        }
        if (checkChangeListener != null) {
            checkChangeListener.onItemChecked(isChecked, item);
        }
    }

    private void onRowClick(MusicViewHolder holder, View view) {
        // Testing the limit before toggling keeps a row tap from checking the box only to have
        // onItemCheckChanged uncheck it again. Unchecking a checked row skips the test.
        if (!holder.checkBox.isChecked() && checkLimitReached()) {
            return;
        }
        // Toggling goes through the checkbox listener, so a row tap and a direct checkbox tap both
        // end in onItemCheckChanged.
        holder.checkBox.setChecked(!holder.checkBox.isChecked());
    }

    private boolean isItemSelected(MusicItemInfo item) {
        // When an external checker is set, it decides what is shown checked. selectedItems is
        // still updated by check changes but then does not drive the display.
        if (selectionChecker != null) {
            return selectionChecker.isSelected(item);
        } else {
            return selectedItems.contains(item);
        }
    }

    public List getSelectedItems() {
        return new ArrayList<>(selectedItems);
    }

    private void showMenu(MusicItemInfo item, View view) {
        new TrackActionDialog(context, item).show();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(LayoutIds.musicSelectItem, parent, false);
        return new MusicViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void appendItems(List items) {
        // Appends into the list object given to the constructor or setItems, so that list must
        // accept addAll.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // Compares counts only, and an empty list never counts as all selected.
        return items.size() == selectedItems.size() && items.size() != 0;
    }

    private String getSubtitle(MusicItemInfo info) {
        // Music items show the artist alone. Other items show artist and duration through the
        // artistWithDuration format when the artist is valid, or only the duration.
        if (info.isMusic()) {
            return info.getArtist();
        } else {
            return info.hasValidArtist() ? context.getString(StringIds.artistWithDuration, info.getArtist(), info.getDuration()) : info.getDuration();
        }
    }

    /**
     * True when every item has a non-empty localFilePath, and also for an empty list. This walks
     * the whole list on each bind.
     */
    private boolean allItemsDownloaded() {
        for (MusicItemInfo item : (List<MusicItemInfo>) items) {
            if (TextUtils.isEmpty(item.localFilePath)) {
                return false;
            }
        }
        return true;
    }

    public void bindItem(MusicViewHolder holder, final int itemIndex) {
        MusicItemInfo musicItem = (MusicItemInfo) items.get(itemIndex);
        // Thumbnail and status icon are reset to hidden first, since a recycled holder may keep
        // the visibility set for an earlier item.
        holder.thumbnail.setVisibility(View.GONE);
        holder.titleView.setText(musicItem.getTrack());
        holder.subtitleView.setText(getSubtitle(musicItem));
        holder.coverView.updateStatus(musicItem, false, downloadMode == 0);
        holder.statusIcon.setVisibility(View.GONE);
        // Status icons are shown only while at least one item lacks a local file; once all items
        // have one, every row keeps its icon hidden.
        if (!allItemsDownloaded()) {
            MusicItemInfo.DownloadStatus downloadStatus = MusicUtils.getDownloadStatus(musicItem);
            switch (downloadStatus) {
                case SMART_DOWNLOADED:
                    holder.statusIcon.setImageResource(DrawableIds.smartDownloadedIcon);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                case DOWNLOADED:
                    holder.statusIcon.setImageResource(DrawableIds.downloadedIcon);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    break;
                default:
                    holder.statusIcon.setVisibility(View.GONE);
                    break;
            }
        }

        holder.checkBox.setButtonDrawable(altCheckStyle ? DrawableIds.checkBoxStyleAlt : DrawableIds.checkBoxStyleDefault);
        // The old listener is removed before setChecked, so restoring a recycled row's state does
        // not call onItemCheckChanged for the item it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isItemSelected(musicItem));
        // The menu starts hidden on every bind. It is shown only by a downloaded check, started
        // here or in onItemCheckChanged, for a checked row when autoDownload is on.
        holder.menuView.setVisibility(View.GONE);
        if (autoDownload && holder.checkBox.isChecked()) {
            checkDownloadedAsync(holder, musicItem);
        }
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemCheckChanged(holder, musicItem, buttonView, isChecked));
        holder.rowView.setOnClickListener(v -> onRowClick(holder, v));
        holder.menuView.setOnClickListener(v -> showMenu(musicItem, v));
    }

    @Override
    public int getItemCount() {
        return (null != items && items.size() != 0 ? items.size() : 0);
    }

    public interface SelectionListener {

        void onSelectionChanged(List list);
    }

    public interface CheckChangeListener {

        void onItemChecked(boolean checked, MusicItemInfo item);
    }

    public interface MusicSelectionChecker {

        boolean isSelected(MusicItemInfo item);
    }

    static class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnail;
        public TextView titleView;
        public TextView subtitleView;
        public MusicCoverView coverView;
        public CheckBox checkBox;
        public View rowView;
        public ImageView statusIcon;
        public View menuView;

        public MusicViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(ViewIds.iconImage);
            titleView = view.findViewById(ViewIds.titleText);
            subtitleView = view.findViewById(ViewIds.subtitleText);
            coverView = view.findViewById(ViewIds.musicCover);
            checkBox = view.findViewById(ViewIds.checkBox);
            rowView = view.findViewById(ViewIds.itemRoot);
            statusIcon = view.findViewById(ViewIds.statusIcon);
            menuView = view.findViewById(ViewIds.menuButton);
        }
    }
}
