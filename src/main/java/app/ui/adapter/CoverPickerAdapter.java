/*
 * Shows candidate cover images, where an entry with an empty URL acts as a tile for picking from
 * the gallery. A click on a real URL rewrites its size segment through normalizeUrl and passes the
 * result to OnCoverSelectedListener. A click on the empty tile requests READ_MEDIA_IMAGES, opens
 * LibPhotoSelectActivity with the current musicItemInfo, and sends the returned path to the same
 * listener. The gallery path casts context to Activity and to ToolbarBaseActivity, so the adapter
 * must be created with such an activity.
 */
package app.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

import com.galvalia.music.base.ui.LibPhotoSelectActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

import app.base.ToolbarBaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import resources.ViewIds;

public class CoverPickerAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * This is only sent as an extra to the photo picker. Set it with setMusicItemInfo before a
     * gallery pick can happen.
     */
    private MusicItemInfo musicItemInfo;
    private List covers;
    private OnCoverSelectedListener listener;

    public CoverPickerAdapter(Context context, List covers) {
        this.context = context;
        this.covers = covers;
    }

    /**
     * The empty URL marks the gallery tile, and any other value is treated as a ready image
     * address.
     */
    private void onCoverClick(String url, View view) {
        if (TextUtils.isEmpty(url)) {
            pickFromGallery();
        } else {
            dispatchCoverUrl(url);
        }
    }

    private void dispatchCoverUrl(String url) {
        if (listener != null) {
            listener.onCoverSelected(normalizeUrl(url));
        }
    }

    private String normalizeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        // Only the first "/WxH" segment is replaced. For example, ".../100x100bb.jpg" becomes
        // ".../800x800bb.jpg". URLs without such a segment are passed on unchanged.
        return url.replaceFirst("/\\d+x\\d+", "/800x800");
    }

    private void pickFromGallery() {
        // The cast throws ClassCastException if context is not an Activity. The picker opens only
        // after every requested permission is granted.
        PermissionUtils.requestPermissions((Activity)context, new PermissionCallbackAdapter() {
            @Override
            public void onAllGranted() {
                Intent intent = new Intent(context, LibPhotoSelectActivity.class);
                intent.putExtra("musicItemInfo", musicItemInfo);
                ((ToolbarBaseActivity)context).startForResult(intent, (reqCode, resultCode, data) -> {
                    handleResult(reqCode, resultCode, data);
                });
            }

            private void handleResult(int reqCode, int resultCode, Intent data) {
                // A cancelled pick sends nothing to the listener.
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("path");
                    dispatchCoverUrl(path);
                }
            }
        }, Manifest.permission.READ_MEDIA_IMAGES);
    }

    public void bindCover(CoverViewHolder holder, int pos) {
        String url = (String) covers.get(pos);
        // The overlay view is shown only on the empty-URL gallery tile and hidden on real covers.
        holder.placeholderView.setVisibility(TextUtils.isEmpty(url) ? View.VISIBLE : View.GONE);
        Glide.with(context).load(url).placeholder(DrawableIds.ic_cover_placeholder).into(holder.coverView);
        // The click listener is on the image itself, not on clickArea, and it captures the URL of
        // this bind.
        holder.coverView.setOnClickListener(v -> onCoverClick(url, v));
    }

    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.item_cover_picker, parent, false);
        return new CoverViewHolder(view);
    }

    public void setMusicItemInfo(MusicItemInfo info) {
        this.musicItemInfo = info;
    }

    public void setListener(OnCoverSelectedListener listener) {
        this.listener = listener;
    }

    public void setCovers(List covers) {
        this.covers = covers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Null or empty lists both give zero items.
        return CollectionUtils.isEmpty(covers) ? 0 : covers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCover((CoverViewHolder)holder, position);
    }

    static class CoverViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public View placeholderView;
        public View clickArea;

        public CoverViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(ViewIds.cover);
            placeholderView = itemView.findViewById(ViewIds.pick_view);
            clickArea = itemView.findViewById(ViewIds.item_root);

            // Both views use the same 3:1 ratio, so the gallery tile and the image tiles have the
            // same shape.
            DensityUtils.setAspectRatio(coverView, 3f, 1f);
            DensityUtils.setAspectRatio(placeholderView, 3f, 1f);
        }
    }

    /**
     * Receives either a normalized remote URL or a local path returned by the picker.
     */
    public static interface OnCoverSelectedListener {
        void onCoverSelected(String url);
    }
}
