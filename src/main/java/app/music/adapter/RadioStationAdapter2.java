/*
 * Fills a RecyclerView with radio station cards built from a list of PRadioInfo. Each card shows a
 * name, artwork, an optional second-artist avatar and a playing indicator. The entry with id -1
 * instead shows only an add button, which opens SelectStationArtistActivity. Tapping a card's
 * artwork either resumes the player's current item or starts that station and marks it played, and
 * a long press opens RadioInfoDialog. While attached to a RecyclerView, the adapter listens to the
 * MediaPlayer singleton and rebinds every row on play, pause and close, so the playing indicator
 * follows the player.
 */
package app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.ui.SelectStationArtistActivity;
import com.galvalia.music.base.ui.view.PlayingView;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.RadioPlayHelper;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.dalmelia.lib.uitls.DensityUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.dialog.RadioInfoDialog;
import radio.RadioQueryHelper;
import player.PlaybackListenerAdapter;
import player.PlaybackStateListener;
import player.PlayerUtils;

import java.util.List;

import musicres.AppIds;
import musicres.AppLayouts;
import musicres.DrawableRes;

public class RadioStationAdapter2 extends RecyclerView.Adapter<RadioStationAdapter2.StationViewHolder> {
    private Context context;
    private List<PRadioInfo> stations;

    public RadioStationAdapter2(Context context, List<PRadioInfo> stations) {
        this.context = context;
        this.stations = stations;
    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new StationViewHolder(inflater.inflate(AppLayouts.station_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull StationViewHolder holder, int position) {
        bindStation(holder, position);
    }

    /**
     * Stores the given list reference in place of the old one and redraws every row, since there
     * is no per-item diffing.
     */
    public void setStations(List<PRadioInfo> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so an adapter built or updated with null shows no rows and
        // never reaches bindStation.
        return CollectionUtils.isEmpty(stations) ? 0 : stations.size();
    }

    public void bindStation(StationViewHolder holder, int position) {
        PRadioInfo radioInfo = stations.get(position);

        // An id of -1 marks the "add station" entry
        holder.addButton.setVisibility(radioInfo.id == -1L ? View.VISIBLE : View.GONE);
        if (radioInfo.id != -1L) {
            holder.nameText.setText(radioInfo.getName());

            Glide.with(context)
                    .load(radioInfo.getArtworkUrl())
                    .placeholder(DrawableRes.default_artwork)
                    .into(holder.artworkImage);

            // Holders are recycled, so the avatar is hidden first; otherwise a row could keep a
            // VISIBLE avatar from the station it showed before.
            holder.avatarImage.setVisibility(View.GONE);
            // The avatar comes from index 1, so it appears only with two or more artists; a
            // station with 0 or 1 artists shows none.
            if (radioInfo.artistInfoList.size() > 1) {
                Glide.with(context)
                        .load(radioInfo.artistInfoList.get(1).avatarUrl)
                        .placeholder(DrawableRes.default_artwork)
                        .into(holder.avatarImage);
                holder.avatarImage.setVisibility(View.VISIBLE);
            }
        } else {
            // Clearing the text and the Glide request keeps a recycled holder from showing the
            // previous station's name or artwork on the add entry.
            holder.nameText.setText("");
            Glide.with(context).clear(holder.artworkImage);
            holder.avatarImage.setVisibility(View.GONE);
        }

        holder.addButton.setOnClickListener(this::onAddClick);

        // The lambda captures the radioInfo bound here, so a click acts on the station the row
        // showed at bind time.
        holder.artworkImage.setOnClickListener(v -> {
            onItemClick(radioInfo, v);
        });

        // The id check keeps the add entry from ever showing the playing indicator, even if
        // isPlayingSource were to match it.
        if (RadioPlayHelper.isPlayingSource(radioInfo) && radioInfo.id != -1L) {
            holder.playingView.start();
            holder.playingView.setVisibility(View.VISIBLE);
            holder.nowPlayingIcon.setVisibility(View.VISIBLE);
        } else {
            // The animation is stopped as well as hidden, so a recycled row does not keep running
            // the previous station's animation.
            holder.playingView.stop();
            holder.playingView.setVisibility(View.GONE);
            holder.nowPlayingIcon.setVisibility(View.GONE);
        }

        holder.artworkImage.setOnLongClickListener(v -> {
            onItemLongClick(radioInfo, v);
            // Returning true consumes the long press, so no ordinary click fires after the dialog
            // opens.
            return true;
        });
    }

    private void onAddClick(View v) {
        MusicUtils.setArtistRadioBackIntent(context);

        Intent intent = new Intent(context, SelectStationArtistActivity.class);
        context.startActivity(intent);
    }

    private void onItemClick(PRadioInfo radioInfo, View v) {
        // If this station is already the playing source, playback restarts with the player's
        // current item instead of restarting the station, and it is not marked played again.
        if (RadioPlayHelper.isPlayingSource(radioInfo)) {
            PlayerUtils.startPlayback(context, MediaPlayer.getInstance().getCurrentItem());
        } else {
            RadioPlayHelper.playCustomArtistRadio(context, radioInfo);
            RadioQueryHelper.markPlayed(context, radioInfo);
        }
    }

    private boolean onItemLongClick(PRadioInfo radioInfo, View v) {
        RadioInfoDialog dialog = new RadioInfoDialog(context, radioInfo);
        dialog.show();
        return true;
    }

    class StationViewHolder extends RecyclerView.ViewHolder {
        public ImageView artworkImage;
        public ImageView avatarImage;
        public TextView nameText;
        public ImageView addButton;
        public ImageView nowPlayingIcon;
        public PlayingView playingView;

        public View container;

        public StationViewHolder(View v) {
            super(v);

            artworkImage = v.findViewById(AppIds.artwork);
            avatarImage = v.findViewById(AppIds.avatar);
            nameText = v.findViewById(AppIds.name);
            addButton = v.findViewById(AppIds.add);
            nowPlayingIcon = v.findViewById(AppIds.playing_icon);
            playingView = v.findViewById(AppIds.playing_view);
            container = v.findViewById(AppIds.container);

            // The artwork, add button and playing icon all get the same 2.8f by 1f proportion, so
            // the add entry and station cards keep one shape.
            DensityUtils.setAspectRatio(artworkImage, 2.8f, 1f);
            DensityUtils.setAspectRatio(addButton, 2.8f, 1f);
            DensityUtils.setAspectRatio(nowPlayingIcon, 2.8f, 1f);
        }
    }

    /**
     * Each callback ends in notifyDataSetChanged, so every row re-reads isPlayingSource; play
     * refreshes at once, while pause and close refresh after 500 ms.
     */
    private PlaybackStateListener playerListener = new PlaybackListenerAdapter() {
        @Override
        public void onPause(MusicItemInfo item) {
            ThreadUtils.postDelayed(this::refreshOnPause, 500);
        }

        @Override
        public void onPlay(MusicItemInfo item) {
            notifyDataSetChanged();
        }

        @Override
        public void onClose() {
            ThreadUtils.postDelayed(this::refreshOnClose, 500);
        }

        private void refreshOnClose() {
            notifyDataSetChanged();
        }

        private void refreshOnPause() {
            notifyDataSetChanged();
        }
    };

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Paired with removal in onDetachedFromRecyclerView; the listener is an inner object
        // holding this adapter, so the singleton would otherwise keep the adapter reachable.
        MediaPlayer.getInstance().addPlayerListener(playerListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        MediaPlayer.getInstance().removePlayerListener(playerListener);
    }
}
