/*
 * Shows a bottom-sheet grid of photos, three per row, with a blank entry inserted first that asks
 * for the media-images permission and then opens a library picker activity. The constructor builds
 * the adapter, so setOnPhotoPickedListener can be called any time after construction. Tapping a
 * real photo passes its URL to that listener. A successful library pick passes the result's "path"
 * extra through the same listener. The caller's list is changed in place by the blank insertion.
 */
package app.dialog2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.ToolbarBaseActivity;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StyleIds;
import app.resources.ViewIds;

import com.galvalia.music.base.ui.LibPhotoSelectActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.widget.FullScreenBottomSheetDialog;
import com.dalmelia.lib.widget.GridSpacingItemDecoration;
import com.dalmelia.lib.widget.VGridLayoutManager;

import java.util.List;

import permission.PermissionCallbackAdapter;
import permission.PermissionUtils;

public class PhotoPickerDialog extends FullScreenBottomSheetDialog {

    private RecyclerView photoGrid;
    private PhotoAdapter adapter;

    public PhotoPickerDialog(Context context, List<String> photos) {
        super(context, StyleIds.photo_picker_theme);
        setContentView(LayoutIds.dialog_photo_picker);
        bindViews();
        // Needs photoGrid, so it must run after bindViews has looked the view up.
        setupGrid(photos);

        // Swaps the window background for a transparent one so only the inflated layout draws.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void bindViews() {
        photoGrid = findViewById(ViewIds.recycler_view);
    }

    private void setupGrid(List<String> photos) {
        final int spanCount = 3;
        GridLayoutManager layoutManager = new VGridLayoutManager(getContext(), spanCount);
        // The empty first entry opens the photo library
        photos.add(0, "");
        // The adapter keeps this same list rather than a copy, so the blank entry shows at
        // position 0. A list that rejects add, such as one from List.of, throws
        // UnsupportedOperationException on the line above.
        adapter = new PhotoAdapter(photos);

        photoGrid.setLayoutManager(layoutManager);
        photoGrid.addItemDecoration(new GridSpacingItemDecoration(layoutManager.getSpanCount(), 6));
        photoGrid.setAdapter(adapter);
    }

    /**
     * Inner rather than static so that binding can reach PhotoPickerDialog.this for Glide's
     * context.
     */
    class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

        private List photos;
        private OnPhotoPickedListener listener;

        public PhotoAdapter(List photos) {
            this.photos = photos;
        }

        private void onItemClick(String url, View v) {
            onPhotoSelected(url);
        }

        private void dispatchPickResult(String url) {
            if (listener != null) {
                listener.onPhotoPicked(url);
            }
        }

        /**
         * A null or empty URL marks the blank entry and starts the library flow. Any other value
         * goes straight to the listener.
         */
        private void onPhotoSelected(String url) {
            if (TextUtils.isEmpty(url)) {
                requestPermissionAndPick();
                return;
            }

            dispatchPickResult(url);
        }

        private void requestPermissionAndPick() {
            // Uses the topmost tracked activity, which onAllGranted casts to ToolbarBaseActivity,
            // so that activity must be of that type.
            Activity activity = ActivityTracker.getInstance().getTopActivity();
            PermissionUtils.requestPermissions(activity, new PermissionCallbackAdapter() {
                // Only RESULT_OK forwards a value. It forwards whatever the "path" extra holds,
                // and any other result code is dropped.
                private void onLibPhotoResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == Activity.RESULT_OK) {
                        String selectedImageUrl = data.getStringExtra("path");
                        dispatchPickResult(selectedImageUrl);
                    }
                }

                @Override
                public void onAllGranted() {
                    // Only the all-granted callback is overridden here, so the picker opens only
                    // after the permission is given.
                    Intent intent = new Intent(activity, LibPhotoSelectActivity.class);
                    ((ToolbarBaseActivity) activity).startForResult(intent, (requestCode, resultCode, data) -> onLibPhotoResult(requestCode, resultCode, data));
                }
            }, "android.permission.READ_MEDIA_IMAGES");
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new PhotoViewHolder(inflater.inflate(LayoutIds.item_photo_picker, parent, false));
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            String currentUrl = (String) photos.get(position);
            // The add badge appears on the blank entry only, and is hidden on every photo cell.
            holder.selectedBadge.setVisibility(TextUtils.isEmpty(currentUrl) ? View.VISIBLE : View.GONE);
            if (!TextUtils.isEmpty(currentUrl)) {
                Glide.with(PhotoPickerDialog.this.getContext())
                        .load(currentUrl)
                        .placeholder(DrawableIds.photo_placeholder)
                        .into(holder.photoImage);
            } else {
                // Clearing cancels any pending load and removes the image left over when a
                // recycled holder last showed a photo.
                Glide.with(PhotoPickerDialog.this.getContext()).clear(holder.photoImage);
            }
            // Set again on every bind and captures this position's URL, so a recycled holder
            // reports its current item.
            holder.container.setOnClickListener(v -> onItemClick(currentUrl, v));
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items instead of throwing.
            return CollectionUtils.isEmpty(photos) ? 0 : photos.size();
        }

        public void setListener(OnPhotoPickedListener listener) {
            this.listener = listener;
        }

        class PhotoViewHolder extends RecyclerView.ViewHolder {
            public ImageView photoImage;
            public View selectedBadge;
            public View container;

            public PhotoViewHolder(View itemView) {
                super(itemView);
                container = itemView.findViewById(ViewIds.photo_container);
                photoImage = itemView.findViewById(ViewIds.photo);
                selectedBadge = itemView.findViewById(ViewIds.add_photo_badge);
                DensityUtils.setAspectRatio(photoImage, 3.0F, 1.0F);
                DensityUtils.setAspectRatio(selectedBadge, 3.0F, 1.0F);
            }
        }
    }

    /**
     * Replaces any earlier listener. Passing null makes later picks do nothing.
     */
    public void setOnPhotoPickedListener(OnPhotoPickedListener listener) {
        this.adapter.setListener(listener);
    }

    public interface OnPhotoPickedListener {
        void onPhotoPicked(String photoPath);
    }
}
