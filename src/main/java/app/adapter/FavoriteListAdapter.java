/*
 * Shows favorite sites as a RecyclerView grid with a delete mode and drag-to-reorder. A long press
 * on any cell sets deleteMode and rebinds every row so delete buttons appear. Confirming in a
 * dialog removes the item through FavoriteStore and leaves delete mode. A normal click is ignored
 * in delete mode; otherwise it is sent by item kind to an activity, a helper or the browser. The
 * ItemTouchCallback drag methods reorder the list passed in, in place, so the caller's list is
 * changed too, and each move saves the new order.
 */
package app.adapter;

import store.FavoriteStore;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import util.IconMapper;
import util.SiteHelper;
import util.UrlHelper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import drag.DragState;
import drag.ItemTouchCallback;

import holder.ItemViewHolder;

import com.bumptech.glide.Glide;
import com.torlabex.browser.db.FavoriteSiteItem;
import com.torlabex.browser.ui.BrowserMainActivity;
import com.torlabex.download.engine.util.UrlUtils;
import com.torlabex.whatsapp.sticker.base.BaseConstants;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.UrlSigner;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.widget.BreatheView;

import java.util.List;

public class FavoriteListAdapter extends RecyclerView.Adapter<FavoriteListAdapter.FavoriteViewHolder> implements ItemTouchCallback {

    private Context context;
    private List<FavoriteSiteItem> items;
    /**
     * When true, every bound row shows its delete button, except the kinds bindItem always hides,
     * and taps on items are ignored. A long press sets it and exitDeleteMode clears it.
     */
    private boolean deleteMode;
    /**
     * Fixed at construction. When false, bindItem attaches no long-click listener, so nothing in
     * this adapter can turn delete mode on.
     */
    private boolean longPressEnabled;

    public FavoriteListAdapter(Context context, List<FavoriteSiteItem> items) {
        // Defaults to enabling long press, so delete mode can be reached.
        this(context, items, true);
    }

    public FavoriteListAdapter(Context context, List<FavoriteSiteItem> items, boolean longPressEnabled) {
        this.context = context;
        this.items = items;
        this.longPressEnabled = longPressEnabled;

        // Stable ids let RecyclerView keep item identity across notifyDataSetChanged; getItemId
        // supplies the position as that id.
        setHasStableIds(true);
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The parent is passed so the layout's params apply, with attachToRoot false because
        // RecyclerView attaches the view itself.
        return new FavoriteViewHolder(inflater.inflate(LayoutIds.favoriteGridItem, parent, false));
    }

    /**
     * Turns on delete mode for the whole grid rather than one item and rebinds every row so each
     * shows its delete button. Returning true consumes the press so no click follows it.
     */
    private boolean onItemLongClick(View v) {
        deleteMode = true;
        notifyDataSetChanged();
        return true;
    }

    /**
     * While delete mode is on, taps do nothing, so the delete button is the only way to act on an
     * item until exitDeleteMode runs.
     */
    private void onItemClick(FavoriteViewHolder viewHolder, FavoriteSiteItem site, int pos, View v) {
        if (deleteMode) {
            return;
        }
        handleItemClick(viewHolder, site, pos);
    }

    private void onDeleteClick(FavoriteSiteItem site, View v) {
        showDeleteDialog(site);
    }

    /**
     * Cancel has no listener, so it only dismisses the dialog; OK hands the captured site to
     * onDeleteConfirmed.
     */
    private void showDeleteDialog(FavoriteSiteItem site) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(StringIds.deleteFavoriteConfirm));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
                (dialog, which) -> onDeleteConfirmed(site, dialog, which));
        DialogUtils.show(builder);
    }

    /**
     * Removes the site from storage through FavoriteStore, then leaves delete mode, which also
     * rebinds all rows.
     */
    private void onDeleteConfirmed(FavoriteSiteItem site, DialogInterface dialog, int which) {
        FavoriteStore.remove(context, site);
        exitDeleteMode();
    }

    /**
     * Clears delete mode and rebinds every row so delete buttons hide and clicks work again. It
     * runs after a confirmed delete, and callers can invoke it too.
     */
    public void exitDeleteMode() {
        deleteMode = false;
        notifyDataSetChanged();
    }

    /**
     * Stops any breathing animation on the cell first, then picks a destination by testing the
     * item's kind flags in a fixed order. The first true check wins, and an item matching none is
     * opened as a web URL.
     */
    private void handleItemClick(FavoriteViewHolder viewHolder, FavoriteSiteItem site, int pos) {
        stopBreathing(viewHolder);

        if (site.isWhatsAppStatus()) {
            openStatusPage();
        } else if (site.isWhatsSticker()) {
            Framework.getWhatsAppHelper().switchStickerActivity(context);
        } else if (site.isRingtone()) {
            // setPackage limits this implicit intent to activities in the package of Framework's
            // context. The music branch below uses this adapter's context's package instead.
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getRingtoneAction());
            intent.setPackage(Framework.getContext().getPackageName());
            context.startActivity(intent);
        } else if (site.isWallpaper()) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getWallpaperAction());
            intent.setPackage(Framework.getContext().getPackageName());
            context.startActivity(intent);
        } else if (site.isGif()) {
            openGifPicker();
        } else if (site.isLyricItem()) {
            openLyrics();
        } else if (site.isMusicItem()) {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.getMusicAction());
            intent.setPackage(context.getPackageName());
            context.startActivity(intent);
        } else {
            openInBrowser(site);
        }
    }

    private void openLyrics() {
        Framework.getMusicService().onLyricItemClicked();
    }

    private void openGifPicker() {
        SiteHelper.openGif(context);
    }

    /**
     * UrlHelper gets the first chance to handle the URL; the browser activity is started only when
     * it returns false. FLAG_ACTIVITY_CLEAR_TOP reuses an existing browser activity in the task
     * and finishes the activities above it.
     */
    private void openInBrowser(FavoriteSiteItem site) {
        boolean handled = UrlHelper.handleUrl(context, site.url);
        if (handled) {
            return;
        }

        Intent intent = new Intent(context, BrowserMainActivity.class);
        intent.putExtra("url", site.url);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    private void openStatusPage() {
        if (null != Framework.getWhatsAppHelper()) {
            Framework.getWhatsAppHelper().openCleanActivity(context);
        } else {
            Framework.getWhatsAppHelper().openStatusActivity(context);
        }
    }

    /**
     * Stops the BreatheView only when the layout has one and it is on screen; isShown also
     * requires every ancestor to be visible.
     */
    private void stopBreathing(FavoriteViewHolder viewHolder) {
        if (viewHolder.loadingView != null && viewHolder.loadingView.isShown()) {
            viewHolder.loadingView.onStop();
        }
    }

    /**
     * Resets icon, placeholder and guide visibility first, because recycled holders keep the state
     * of their last item. The icon source is chosen in this order: a bundled drawable when
     * getDefaultIcon() is not -1, then a server icon path, then a local photo found for the URL,
     * and finally the uppercase first letter of the title.
     */
    private void bindIcon(FavoriteViewHolder viewHolder, FavoriteSiteItem site) {
        viewHolder.placeholderLayout.setVisibility(View.GONE);
        viewHolder.icon.setVisibility(View.GONE);
        viewHolder.guideImage.setVisibility(site.isWhatsSticker() ? View.VISIBLE : View.GONE);

        // Show guide image only for WhatsApp sticker item
        if (site.isWhatsSticker()) {
            viewHolder.icon.setVisibility(View.VISIBLE);
            // The guide image is loaded through UrlSigner.prependPath with its own placeholder,
            // separate from the icon handling below.
            Glide.with(context).
                    load(UrlSigner.prependPath("res/img/guide/sticker_guide.webp")).
                    placeholder(DrawableIds.stickerGuidePlaceholder).
                    into(viewHolder.guideImage);
        }

        // -1 means there is no bundled icon. Glide.clear cancels any pending load into icon, so a
        // late server image cannot overwrite the resource set here.
        if (site.getDefaultIcon() != -1) {
            Glide.with(context).clear(viewHolder.icon);
            viewHolder.icon.setImageResource(site.getDefaultIcon());
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            String serverIconPath = site.getServerIconPath();
            if (!TextUtils.isEmpty(serverIconPath)) {
                viewHolder.icon.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(serverIconPath)
                        .placeholder(DrawableIds.siteIconPlaceholder)
                        .into(viewHolder.icon);
            } else {
                // With neither a bundled nor a server icon, the placeholder layout is shown and
                // UrlUtils.getIconPath looks up a local icon for the URL.
                viewHolder.placeholderLayout.setVisibility(View.VISIBLE);
                String photoPath = UrlUtils.getIconPath(context, site.url);
                // The initial letter appears only when no local photo path exists.
                viewHolder.initialText.setVisibility(TextUtils.isEmpty(photoPath) ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(photoPath)) {
                    Glide.with(context)
                            .load(photoPath)
                            .placeholder(DrawableIds.photoPlaceholder)
                            .into(viewHolder.photo);
                } else {
                    // Clearing the photo keeps a recycled holder from showing the previous item's
                    // photo. For the title "news" the letter shown is "N".
                    Glide.with(context).clear(viewHolder.photo);
                    viewHolder.initialText.setText(site.getTitle().substring(0, 1).toUpperCase());
                }
                // IconMapper picks the small type badge from the item's iconPath, whether a photo
                // or a letter is shown.
                viewHolder.typeIcon.setImageResource(IconMapper.getIcon(site.iconPath));
            }
        }
    }


    /**
     * Binds one cell. Its listeners capture site and pos as they were at bind time.
     */
    public void bindItem(FavoriteViewHolder viewHolder, int pos) {
        FavoriteSiteItem site = items.get(pos);
        viewHolder.title.setText(site.title);
        // An empty title hides the label rather than leaving blank space.
        viewHolder.title.setVisibility(TextUtils.isEmpty(site.title) ? View.GONE : View.VISIBLE);
        viewHolder.deleteButton.setVisibility(deleteMode ? View.VISIBLE : View.GONE);

        // No need delete for following items
        if (site.isMusicItem() || site.isWhatsAppStatus()
                || site.isGif() || site.isLyricItem() || site.isSex) {
            // Music, status, GIF and lyric items, and items with isSex set, never show a delete
            // button, even in delete mode.
            viewHolder.deleteButton.setVisibility(View.GONE);
        }

        bindIcon(viewHolder, site);

        viewHolder.clickArea.setOnClickListener(v -> onItemClick(viewHolder, site, pos, v));

        if (longPressEnabled) {
            viewHolder.clickArea.setOnLongClickListener(this::onItemLongClick);
        }

        viewHolder.deleteButton.setOnClickListener(v -> onDeleteClick(site, v));
    }

    @Override
    public void onBindViewHolder(FavoriteViewHolder viewHolder, int pos) {
        bindItem(viewHolder, pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter works before data is set.
        return items == null ? 0 : items.size();
    }

    public FavoriteSiteItem getItem(int pos) {
        return this.items.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // The position is used as the stable id enabled by setHasStableIds(true).
        return pos;
    }

    /**
     * Replaces the list reference rather than its contents and rebinds every row; later moves
     * change this new list.
     */
    public void setItems(List<FavoriteSiteItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return this.deleteMode;
    }

    @Override
    public boolean isDraggable(RecyclerView.ViewHolder viewHolder, int position, int direction, int action) {
        // Every cell may be dragged; canDropOver limits where it can land.
        return true;
    }

    @Override
    public boolean canDropOver(int fromPostion, int toPostion) {
        // Refuses a drop at items.size(), one past the last item, and onto the status item. With 6
        // items, toPostion 6 returns false, and toPostion 2 returns true unless item 2 is the
        // status item.
        if (toPostion == items.size()) {
            return false;
        }

        return !getItem(toPostion).isWhatsAppStatus();
    }

    /**
     * Nothing changes here when a drag starts or ends.
     */
    @Override
    public void onDragChanged(int pos, int action, boolean active) {
    }

    @Override
    public DragState getDragState(RecyclerView.ViewHolder viewHolder, int action) {
        // No per-holder drag state is supplied.
        return null;
    }

    /**
     * Removal shortens the list by one, so newPos is capped at the shortened size before
     * reinserting. For example, with 5 items, moving 1 to 2 removes index 1 and inserts at
     * min(2, 4) = 2. Every
     * move saves the new order through FavoriteStore.
     */
    @Override
    public void moveItem(int oldPos, int newPos) {
        FavoriteSiteItem item = getItem(oldPos);
        items.remove(oldPos);
        items.add(Math.min(newPos, items.size()), item);

        FavoriteStore.saveOrder(context, items);
    }

    /**
     * Swiping does nothing here; deletion goes through the confirmation dialog.
     */
    @Override
    public void onItemDismissed(int pos) {
    }

    /**
     * Holds the cell's views, looked up once per inflated layout so binding avoids repeated
     * findViewById. loadingView is null if the layout lacks it, and stopBreathing checks for that.
     */
    static class FavoriteViewHolder extends ItemViewHolder {
        public ImageView icon;
        public ImageView deleteButton;
        public View clickArea;
        public TextView title;
        public View placeholderLayout;
        public ImageView typeIcon;
        public TextView initialText;
        public ImageView photo;
        public BreatheView loadingView;
        public ImageView guideImage;

        public FavoriteViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(ViewIds.favoriteIcon);
            title = itemView.findViewById(ViewIds.favoriteTitle);
            deleteButton = itemView.findViewById(ViewIds.deleteButton);
            clickArea = itemView.findViewById(ViewIds.itemRoot);
            placeholderLayout = itemView.findViewById(ViewIds.placeholderLayout);
            typeIcon = itemView.findViewById(ViewIds.typeIcon);
            photo = itemView.findViewById(ViewIds.photo);
            initialText = itemView.findViewById(ViewIds.initialText);
            loadingView = itemView.findViewById(ViewIds.breatheView);
            guideImage = itemView.findViewById(ViewIds.guideImage);
        }
    }
}
