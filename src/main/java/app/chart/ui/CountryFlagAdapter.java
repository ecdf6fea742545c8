/*
 * Lists countries with a flag image and a name so the user can pick one. A tap on a row sends that
 * country's code back to the calling activity as its result and closes it. Items are
 * CountryNameAdapter.CountryItem values, shared with the name-only country list. The result extra
 * uses the same "countryCode" key as that adapter, so a caller can read the result of either list
 * the same way.
 */
package app.chart.ui;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.dalmelia.lib.uitls.DensityUtils;

import java.util.List;

public class CountryFlagAdapter extends RecyclerView.Adapter {
    /**
     * Must be an Activity, because a row tap casts it in order to finish with a result; any other
     * Context throws ClassCastException on click.
     */
    private Context context;
    private List items;

    public CountryFlagAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCountryItem((CountryFlagHolder) holder, position);
    }

    @Override
    public CountryFlagHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CountryFlagHolder(inflater.inflate(LayoutIds.countryFlagItem, parent, false));
    }

    /**
     * The intent carries only the code; setting RESULT_OK and then calling finish delivers it to
     * whichever activity started this one for a result.
     */
    private void onCountryClick(CountryNameAdapter.CountryItem country, View v) {
        Intent intent = new Intent();
        intent.putExtra("countryCode", country.code);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        ((Activity) context).finish();
    }

    public void bindCountryItem(CountryFlagHolder holder, int position) {
        CountryNameAdapter.CountryItem item = (CountryNameAdapter.CountryItem) items.get(position);
        // The flag image path is derived from the country code, and the placeholder fills the view
        // until Glide completes the load.
        Glide.with(context).load(MusicUtils.getCountryImagePath(item.code))
                .placeholder(DrawableIds.defaultFlag)
                .into(holder.flagView);
        holder.nameView.setText(item.name);

        // The listener captures the bound item, so a recycled row reports the country it currently
        // shows.
        holder.rowView.setOnClickListener(itemView -> onCountryClick(item, itemView));
    }

    class CountryFlagHolder extends RecyclerView.ViewHolder {
        public ImageView flagView;
        public TextView nameView;
        public View rowView;

        public CountryFlagHolder(View itemView) {
            super(itemView);

            flagView = itemView.findViewById(ViewIds.flagImage);
            nameView = itemView.findViewById(ViewIds.title);
            rowView = itemView.findViewById(ViewIds.itemRoot);

            DensityUtils.setAspectRatio(flagView, 2f, 1.0f);
        }
    }
}
