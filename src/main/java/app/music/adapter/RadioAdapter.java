/*
 * Shows radio stations in a RecyclerView as 2:1 thumbnail tiles with titles, using a single view
 * type. Each thumbnail path comes from the row's 1-based position, not from the station. Tapping a
 * tile passes the player's current item to PlayerUtils.startPlayback when the station is already
 * the playing source; otherwise it starts the station and records it through RadioQueryHelper.
 */
package app.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.thirdapi.TRadioInfo;
import com.galvalia.music.base.util.RadioPlayHelper;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.DensityUtils;

import player.PlayerUtils;

import java.util.List;

import radio.RadioQueryHelper;

import res.AppIds;
import res.AppLayouts;
import res.DrawableRes;

public class RadioAdapter extends RecyclerView.Adapter {

    private Context context;
    private List items;

    public RadioAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The playing-source check comes first, so tapping the station already playing does not
     * restart it. Only a newly started station is recorded.
     */
    private void onRadioClick(TRadioInfo item, View v) {
        if (RadioPlayHelper.isPlayingSource(item)) {
            PlayerUtils.startPlayback(context, MediaPlayer.getInstance().getCurrentItem());
        } else {
            RadioPlayHelper.playDeezerRadio(context, item);
            RadioQueryHelper.recordQuery(context, item);
        }
    }

    public void bindRadioHolder(RadioHolder holder, int position) {
        TRadioInfo item = (TRadioInfo) items.get(position);
        // Position 0 requests image 1, so the images follow list order rather than which station
        // sits there.
        Glide.with(context).load(MusicUtils.getRadioImagePath(position + 1)).placeholder(DrawableRes.radio_placeholder).into(holder.coverView);
        holder.titleView.setText(item.title);
        holder.coverView.setOnClickListener(v -> onRadioClick(item, v));
    }

    @Override
    public RadioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        return new RadioHolder(layoutInflater.inflate(AppLayouts.item_radio, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero tiles.
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRadioHolder((RadioHolder) holder, position);
    }

    class RadioHolder extends RecyclerView.ViewHolder {
        public ImageView coverView;
        public TextView titleView;

        public RadioHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(AppIds.thumbnail_image);
            titleView = itemView.findViewById(AppIds.radio_title_tv);
            // The ratio is fixed once, when the holder is created, so recycled tiles keep it.
            DensityUtils.setAspectRatio(coverView, 2f, 1f);
            DensityUtils.scaleTextSize(titleView, 2f);
        }
    }
}
