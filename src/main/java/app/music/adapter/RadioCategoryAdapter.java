/*
 * Shows radio categories in a RecyclerView as 2:1 tiles, with thumbnails chosen by 1-based
 * position. Tapping a tile opens DeezerRadioListActivity with the category title and its station
 * list. Before that, stations sharing a title are renamed. The renaming edits the category's
 * TRadioInfo objects in place and passes the same list on, so the new titles persist for later
 * taps.
 */
package app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.TRadioCategory;
import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.music.ui.DeezerRadioListActivity;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import res.AppIds;
import res.AppLayouts;
import res.DrawableRes;

public class RadioCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;

    public RadioCategoryAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    private void onCategoryClick(TRadioCategory category, View v) {
        Intent intent = new Intent(context, DeezerRadioListActivity.class);
        intent.putExtra("title", category.title);
        // The cast picks the Serializable putExtra overload and requires tRadioInfoList to be an
        // ArrayList.
        intent.putExtra("data", (ArrayList) withUniqueTitles(category.tRadioInfoList));
        context.startActivity(intent);
    }

    // Appends the occurrence count to repeated titles so that each entry can be told apart
    private List withUniqueTitles(List<TRadioInfo> source) {
        // The key is the title read before any rename, so three stations titled Rock become Rock,
        // Rock2 and Rock3. On a second pass those titles are already distinct and stay unchanged.
        Map<String, List<TRadioInfo>> titlesMap = new HashMap<>();
        for (TRadioInfo info : source) {
            String title = info.title;
            List<TRadioInfo> radioInfoList = titlesMap.get(title);
            if (CollectionUtils.isEmpty(radioInfoList)) {
                radioInfoList = new ArrayList<>();
                titlesMap.put(title, radioInfoList);
            }
            radioInfoList.add(info);

            if (radioInfoList.size() > 1) {
                info.title = info.title + radioInfoList.size();
            }
        }
        return source;
    }

    public void bindCategoryHolder(CategoryHolder holder, int position) {
        TRadioCategory category = (TRadioCategory) items.get(position);
        // Thumbnails follow list position: position 0 loads image 1.
        Glide.with(context).load(MusicUtils.getThumbImagePath(position + 1)).placeholder(DrawableRes.radio_placeholder).into(holder.coverView);
        holder.titleView.setText(category.title);
        holder.coverView.setOnClickListener(v -> onCategoryClick(category, v));
    }

    @Override
    public CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new CategoryHolder(layoutInflater.inflate(AppLayouts.item_radio_category, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero tiles.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCategoryHolder((CategoryHolder) holder, position);
    }

    class CategoryHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;

        public CategoryHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(AppIds.thumbnail_image);
            titleView = itemView.findViewById(AppIds.category_title_tv);
            DensityUtils.setAspectRatio(coverView, 2f, 1f);
        }
    }
}
