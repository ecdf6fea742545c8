/*
 * Lists ringtones in a single row type, and each row can be played and edited. Rows show name and
 * duration. A tap hands the row's playback listener to the shared RingtonePlayer and plays that
 * ringtone, while the edit button opens RingtoneActivity with the ringtone as an extra. The
 * listener rewrites the row's duration text with progress and switches the title colour and
 * playing indicator as playback starts and stops.
 */
package app.ringtone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.ui.RingtoneActivity;
import com.galvalia.ringtone.ui.view.RingtoneCoverView;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.util.List;

import core.RingtonePlayer;

public class RingtoneAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Ringtone> ringtones;
    private RingtonePlayer player;

    public RingtoneAdapter(Context context, List<Ringtone> ringtones, RingtonePlayer player) {
        this.context = context;
        this.ringtones = ringtones;
        this.player = player;
    }


    @Override
    public int getItemCount() {
        // A null or empty list counts as zero rows, so binding never reads it.
        return (ringtones == null || ringtones.size() == 0) ? 0 : ringtones.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder as a RingtoneViewHolder, so the cast holds.
        bindRingtone((RingtoneViewHolder) holder, position);
    }

    /**
     * viewType is ignored because there is only one row layout.
     */
    @Override
    public RingtoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.ringtone_item, parent, false);
        return new RingtoneViewHolder(v);
    }


    public void bindRingtone(RingtoneViewHolder holder, int position) {
        Ringtone ringtone = ringtones.get(position);
        holder.cover.bindRingtone(ringtone);
        holder.title.setText(ringtone.name);
        // The text comes from the ringtone's getDuration and is overwritten by progress text while
        // the ringtone plays.
        holder.duration.setText(ringtone.getDuration());

        // Visibility and colour are set on every bind because holders are recycled, so a row never
        // keeps a previous ringtone's playing state.
        holder.playingIndicator.setVisibility(View.GONE);
        RingtonePlayer.PlaybackListener listener = new RingtonePlayer.PlaybackListener() {
            @Override
            public void onProgress(int position, int duration) {
                // Millisecond values become whole seconds before formatting, so 61999 ms shows as
                // 61 seconds.
                Object[] args = new Object[]{
                        TimeFormatter.format(position / 1000),
                        TimeFormatter.format(duration / 1000)
                };
                holder.duration.setText(context.getString(R.string.ringtone_progress, args));
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                holder.title.setTextColor(context.getColor( playing ? R.color.ringtone_playing : R.color.ringtone_normal));
                holder.playingIndicator.setVisibility(playing ? View.VISIBLE : View.GONE);
            }
        };

        // Only the row of the ringtone that is already playing re-attaches its listener at bind
        // time; other rows wait for a tap.
        if (player.isPlaying(ringtone)) {
            player.setPlaybackListener(listener);
            holder.cover.startPlaying();
            holder.title.setTextColor(context.getColor(R.color.ringtone_playing));
        } else {
            holder.title.setTextColor(context.getColor(R.color.ringtone_normal));
            holder.cover.stopPlaying();
        }

        holder.selectButton.setOnClickListener(
                view -> selectRingtone(listener, ringtone, view)
        );
        holder.editButton.setOnClickListener(
                view -> openRingtoneEditor(ringtone, view)
        );
    }

    /**
     * Setting the listener before play means the player reports this playback to the tapped row.
     */
    private void selectRingtone(RingtonePlayer.PlaybackListener listener, Ringtone ringtone, View view) {
        player.setPlaybackListener(listener);
        player.play(context, ringtone);
    }

    private void openRingtoneEditor(Ringtone ringtone, View view) {
        Intent intent = new Intent(context, RingtoneActivity.class);
        intent.putExtra("ringtone", ringtone);
        // Only the ringtone goes along, without the isMusicRingtone extra that
        // MusicRingtoneAdapter adds.
        context.startActivity(intent);
    }

    /**
     * The new list replaces the old reference and all rows are bound again.
     */
    public void setRingtones(List<Ringtone> ringtoneList) {
        this.ringtones = ringtoneList;
        this.notifyDataSetChanged();
    }


    static class RingtoneViewHolder extends RecyclerView.ViewHolder {

        public RingtoneCoverView cover;
        public TextView title;
        public TextView duration;
        public View editButton;
        public View playingIndicator;
        public View selectButton;

        public RingtoneViewHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.cover_view);
            title = itemView.findViewById(R.id.title);
            duration = itemView.findViewById(R.id.reserved_text);
            editButton = itemView.findViewById(R.id.edit);
            playingIndicator = itemView.findViewById(R.id.play_in_progress_container);
            selectButton = itemView.findViewById(R.id.item_container);
        }
    }


}
