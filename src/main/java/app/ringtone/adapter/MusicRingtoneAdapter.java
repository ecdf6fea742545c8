/*
 * Shows music-based ringtones in a list whose first row is a fixed header that leads to picking a
 * song. Tapping the header asks for storage write permission, and once it is granted
 * SongSelectAction opens the song picker using this adapter's context. Every other row binds a
 * ringtone, plays it through the shared RingtonePlayer when tapped, and opens the editor from its
 * edit button. A row hands its playback listener to the player when tapped, or during binding if
 * its ringtone is already playing. That listener updates the row's progress text, title colour and
 * playing indicator.
 */
package app.ringtone.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elrelor.R;
import com.galvalia.ringtone.mode.MusicRingtone;
import com.galvalia.ringtone.mode.Ringtone;
import com.galvalia.ringtone.ui.RingtoneActivity;
import com.galvalia.ringtone.ui.view.RingtoneCoverView;
import com.dalmelia.lib.uitls.TimeFormatter;

import permission.PermissionUtils;

import java.util.List;

import core.RingtonePlayer;

public class MusicRingtoneAdapter extends RecyclerView.Adapter {

    /**
     * View-type ids returned by getItemViewType; position 0 always gets HEADER_KIND.
     */
    private static final int HEADER_KIND = 1;
    private static final int RINGTONE_KIND = 2;

    /**
     * Must be an Activity, because requestStoragePermission casts it to one.
     */
    private Context context;
    private List<MusicRingtone> ringtones;
    private RingtonePlayer player;

    public MusicRingtoneAdapter(Context context, List<MusicRingtone> ringtones, RingtonePlayer player) {
        this.context = context;
        this.ringtones = ringtones;
        this.player = player;
    }

    /**
     * Static accessor so SongSelectAction, in the same package, can reach the private context.
     */
    static Context getContext(MusicRingtoneAdapter adapter) {
        return adapter.context;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so not even the header shows; otherwise the row
        // count equals the list size, with the header taking position 0.
        return (ringtones == null || ringtones.size() == 0) ? 0 : ringtones.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The header fills position 0 and ringtone rows read ringtones.get(position), so list
        // entry 0 is never bound; a list of 5 shows the header plus entries 1 to 4.
        return position == 0 ? HEADER_KIND : RINGTONE_KIND;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int kind = getItemViewType(position);
        switch (kind) {
            case HEADER_KIND:
                bindHeader((HeaderViewHolder) holder);
                break;
            case RINGTONE_KIND:
                bindRingtone((MusicRingtoneViewHolder) holder, position);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case HEADER_KIND:
                View v = inflater.inflate(R.layout.ringtone_music_header, parent, false);
                holder = new HeaderViewHolder(v);
                break;
            // Any type other than HEADER_KIND gets a ringtone row, which matches getItemViewType.
            default:
                v = inflater.inflate(R.layout.ringtone_music_item, parent, false);
                holder = new MusicRingtoneViewHolder(v);
        }

        return holder;
    }


    private void bindHeader(HeaderViewHolder holder) {
        holder.button.setOnClickListener(
                v -> requestStoragePermission(v)
        );
    }

    /**
     * The permission result goes to a new SongSelectAction tied to this adapter.
     */
    private void requestStoragePermission(View v) {
        PermissionUtils.requestPermissions(
                (Activity) context,
                new SongSelectAction(this),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void bindRingtone(MusicRingtoneViewHolder holder, int position) {
        MusicRingtone musicRingtone = ringtones.get(position);
        Ringtone ringtone = musicRingtone.toRingtone();
        holder.cover.bindRingtone(ringtone);
        holder.title.setText(musicRingtone.trackName);
        // Duration is in milliseconds and is formatted as whole seconds, so 95500 becomes 95
        // before formatting.
        holder.duration.setText(TimeFormatter.format(musicRingtone.duration / 1000));
        // The indicator and title colour are reset on every bind because holders are recycled
        // between rows.
        holder.playingIndicator.setVisibility(View.GONE);
        // Created on every bind and captures this holder, so progress and state changes are
        // written into this row's views.
        RingtonePlayer.PlaybackListener listener = new RingtonePlayer.PlaybackListener() {
            @Override
            public void onProgress(int position, int duration) {
                // Position and duration arrive in milliseconds and fill the two placeholders of
                // the progress string as formatted seconds.
                Object[] args = new Object[]{
                        TimeFormatter.format(position / 1000),
                        TimeFormatter.format(duration / 1000)
                };
                holder.duration.setText(context.getString(R.string.ringtone_progress, args));
            }

            @Override
            public void onPlayStateChanged(boolean playing) {
                holder.title.setTextColor(context.getColor(playing ? R.color.ringtone_playing : R.color.ringtone_normal));
                holder.playingIndicator.setVisibility(playing ? View.VISIBLE : View.GONE);
            }
        };

        // When a row whose ringtone is playing is bound again, it re-attaches a listener for this
        // holder and calls startPlaying on the cover.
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
     * The listener is attached before play so the player already has this row's listener when
     * playback starts.
     */
    private void selectRingtone(RingtonePlayer.PlaybackListener listener, Ringtone ringtone, View view) {
        player.setPlaybackListener(listener);
        player.play(context, ringtone);
    }

    private void openRingtoneEditor(Ringtone ringtone, View view) {
        Intent intent = new Intent(context, RingtoneActivity.class);
        // isMusicRingtone goes only from this list; RingtoneAdapter sends the ringtone alone.
        intent.putExtra("ringtone", ringtone);
        intent.putExtra("isMusicRingtone", true);
        context.startActivity(intent);
    }

    /**
     * Replaces the list reference and redraws every row, header included.
     */
    public void setRingtones(List<MusicRingtone> ringtoneList) {
        this.ringtones = ringtoneList;
        this.notifyDataSetChanged();
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public View button;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            button = itemView.findViewById(R.id.item_container);
        }
    }


    static class MusicRingtoneViewHolder extends RecyclerView.ViewHolder {

        public RingtoneCoverView cover;
        public TextView title;
        public TextView duration;
        public View editButton;
        public View playingIndicator;
        public View selectButton;

        public MusicRingtoneViewHolder(View itemView) {
            super(itemView);

            cover = itemView.findViewById(R.id.cover_view);
            title = itemView.findViewById(R.id.title);
            // The duration and progress text live in the view with id reserved_text.
            duration = itemView.findViewById(R.id.reserved_text);
            editButton = itemView.findViewById(R.id.edit);
            playingIndicator = itemView.findViewById(R.id.play_in_progress_container);
            // The whole row container is the tap target that plays the ringtone.
            selectButton = itemView.findViewById(R.id.item_container);
        }
    }


}
