/*
 * Lists ringtone categories, and a category flagged as the make-ringtone item gets its own cover,
 * label, icon and badge. Both kinds load their cover through Glide with the same placeholder. A
 * tap opens MusicRingtoneActivity for the make item, or RingtoneListActivity with the category as
 * an extra for the others. Binding and click handling both branch on isMakeRingtoneItem, so the
 * two branches must be kept in step.
 */
package app.ringtone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.ringtone.mode.RingtoneCategory;
import com.galvalia.ringtone.ui.MusicRingtoneActivity;
import com.galvalia.ringtone.ui.RingtoneListActivity;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.util.LocalPathTask;

import java.util.List;

public class RingtoneCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<RingtoneCategory> categories;

    public RingtoneCategoryAdapter(Context context, List<RingtoneCategory> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.ringtone_category_item, parent, false);
        return new CategoryViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null or empty list shows no rows.
        return (categories == null || categories.size() == 0) ? 0 : categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategory((CategoryViewHolder) holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        RingtoneCategory category = categories.get(position);

        // Both branches set every view, badge visibility included, so a recycled holder never
        // keeps the look of the other kind.
        if (category.isMakeRingtoneItem()) {
            Glide.with(context)
                    .load(R.drawable.ringtone_make_cover)
                    .placeholder(R.drawable.ringtone_placeholder)
                    .into(holder.coverImage);
            holder.subtitle.setText(R.string.make_ringtone);
            holder.icon.setImageResource(R.drawable.ringtone_make_icon);
            holder.makeBadge.setVisibility(View.VISIBLE);
        } else {
            Glide.with(context)
                    .load(new LocalPathTask(category.getCategoryImg()))
                    .placeholder(R.drawable.ringtone_placeholder)
                    .into(holder.coverImage);
            // The item count fills the string placeholder as text, so 12 becomes "12".
            holder.subtitle.setText(context.getString(R.string.ringtone_count, String.valueOf(category.itemCount)));
            holder.icon.setImageResource(R.drawable.ringtone_category_icon);
            holder.makeBadge.setVisibility(View.GONE);
        }

        holder.title.setText(category.name);
        // The listener goes on the row container, so the whole row is the tap target.
        holder.clickTarget.setOnClickListener(
                (View.OnClickListener) v -> openCategory(category, v)
        );
    }

    /**
     * The screen that opens depends only on the category, with the same test that binding uses.
     */
    private void openCategory(RingtoneCategory category, View view) {
        if (category.isMakeRingtoneItem()) {
            Intent intent = new Intent(context, MusicRingtoneActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, RingtoneListActivity.class);
            // The category travels as an intent extra under the key "category".
            intent.putExtra("category", category);
            context.startActivity(intent);
        }
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverImage;
        public TextView title;
        public TextView subtitle;
        public ImageView icon;
        public View makeBadge;
        public View clickTarget;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cover_image);
            title = itemView.findViewById(R.id.title);
            // Subtitle and icon reuse the ids reserved_text and edit found in the other ringtone
            // row layouts.
            subtitle = itemView.findViewById(R.id.reserved_text);
            icon = itemView.findViewById(R.id.edit);
            makeBadge = itemView.findViewById(R.id.badge);
            clickTarget = itemView.findViewById(R.id.item_container);
        }
    }


}
