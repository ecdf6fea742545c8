/*
 * Shows artist photo URLs as 3:1 images loaded with Glide, and a tap on a photo opens
 * ArtistPhotoPreviewActivity at that photo. The preview receives the whole URL list, the tapped
 * index, the supportSetCover flag and canSearch set to false. Callers can change supportSetCover
 * at any time before a tap. setPhotoUrls swaps the list and redraws every row.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.galvalia.music.base.ui.ArtistPhotoPreviewActivity;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistPhotoAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<String> photoUrls;
    /**
     * Defaults to true. It is read only when a preview is opened, so a change takes effect on the
     * next tap without a rebind.
     */
    private boolean supportSetCover = true;

    public ArtistPhotoAdapter(Context context, List<String> photoUrls) {
        this.context = context;
        this.photoUrls = photoUrls;
    }

    private void openPhotoPreview(int position, View view) {
        Intent intent = new Intent(context, ArtistPhotoPreviewActivity.class);
        // The context must be an Activity, because its launching intent's extras are copied first.
        // The puts that follow then override any copied extras that use the same keys.
        intent.putExtras(((Activity)context).getIntent());
        intent.putExtra("index", position);
        intent.putExtra("supportSetCover", supportSetCover);
        // The cast needs the list held here to be an ArrayList at runtime.
        intent.putStringArrayListExtra("photoList", (ArrayList<String>) photoUrls);
        intent.putExtra("canSearch", false);
        context.startActivity(intent);
    }

    public List<String> getPhotoUrls() {
        return photoUrls;
    }

    public void setSupportSetCover(boolean supportSetCover) {
        this.supportSetCover = supportSetCover;
    }

    public void setPhotoUrls(List<String> photoUrls) {
        this.photoUrls = photoUrls;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return CollectionUtils.isEmpty(photoUrls) ? 0 : photoUrls.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPhoto((ArtistPhotoViewHolder)holder, position);
    }

    @Override
    public ArtistPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ArtistPhotoViewHolder(inflater.inflate(LayoutIds.artistPhotoItem, parent, false));
    }

    public void bindPhoto(ArtistPhotoViewHolder holder, int position) {
        String photoUrl = photoUrls.get(position);
        // The placeholder drawable stays in the view until Glide has loaded the URL into it.
        Glide.with(context).load(photoUrl).placeholder(DrawableIds.imagePlaceholder).into(holder.photoView);
        holder.photoView.setOnClickListener(v -> {
            openPhotoPreview(position, v);
        });
    }

    static class ArtistPhotoViewHolder extends RecyclerView.ViewHolder {
        public ImageView photoView;
        public View overlayView;

        public ArtistPhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(ViewIds.coverImage);
            overlayView = itemView.findViewById(ViewIds.overlay);
            // The aspect ratio is set once, when the holder is created, not on each bind, so every
            // reused row keeps the same 3:1 shape.
            DensityUtils.setAspectRatio(photoView, 3f, 1f);
        }
    }
}
