/*
 * Shows radio stations as rows followed by a trailing "add station" entry, which is marked by id
 * -1 and appended to every list the adapter receives. getItemViewType maps that entry to type 1
 * and every other entry to type 2. onCreateViewHolder and onBindViewHolder use those types to pick
 * the layout and the holder class, so the casts in onBindViewHolder rely on the three methods
 * staying in step. The add entry opens artist selection, and station rows open RadioInfoDialog
 * from the more button or the edit screen from the click area.
 */
package app.music.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.music.base.db.PRadioInfo;
import com.galvalia.music.base.ui.CreateOrEditStationActivity;
import com.galvalia.music.base.ui.SelectStationArtistActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.torlabex.whatsapp.sticker.util.SizeTagHandler;

import app.dialog.RadioInfoDialog;

import java.util.List;

import res.AppIds;
import res.AppLayouts;
import res.AppStrings;
import res.DrawableRes;

public class RadioStationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PRadioInfo> items;

    public RadioStationAdapter(Context context, List<PRadioInfo> items) {
        this.context = context;
        // The caller's list gets the placeholder appended in place and is then held directly.
        this.items = addPlaceholder(items);
    }

    // An entry with id -1 is shown as the "add station" item
    private List<PRadioInfo> addPlaceholder(List<PRadioInfo> items) {
        // Appended at the end, so the add entry is the last row. The list passed in must be
        // non-null and modifiable, because add is called on it directly.
        PRadioInfo placeholder = new PRadioInfo();
        placeholder.id = -1;
        items.add(placeholder);
        return items;
    }

    /**
     * Appends the placeholder to the new list in place, the same way the constructor does, and
     * then rebinds every row.
     */
    public void updateStations(List<PRadioInfo> items) {
        this.items = addPlaceholder(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returns 0 only for a null or empty list; any list that went through addPlaceholder has
        // at least the placeholder in it.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any id other than -1 counts as a station, so a real station must not use -1.
        return items.get(position).id == -1 ? 1 : 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Re-derives the type from the position. Type 1 holders were created as
        // AddStationViewHolder and type 2 holders as StationViewHolder, so the casts match.
        int type = getItemViewType(position);
        if (type == 1) {
            bindAddViewHolder((AddStationViewHolder) holder);
        } else if (type == 2) {
            bindStationViewHolder((StationViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Every type other than 1 gets the station layout, which matches 2, the only other value
        // getItemViewType returns.
        if (viewType != 1) {
            return new StationViewHolder(inflater.inflate(AppLayouts.item_radio_station, parent, false));
        } else {
            return new AddStationViewHolder(inflater.inflate(AppLayouts.item_add_station, parent, false));
        }
    }

    private void openArtistSelection(View view) {
        // The back intent is set before SelectStationArtistActivity is started.
        MusicUtils.setArtistRadioBackIntent(context);

        Intent intent = new Intent(context, SelectStationArtistActivity.class);
        context.startActivity(intent);
    }

    private void showMenu(PRadioInfo item, View view) {
        RadioInfoDialog dialog = new RadioInfoDialog(context, item);
        dialog.show();
    }

    private void editStation(PRadioInfo info, View view) {
        Intent intent = new Intent(context, CreateOrEditStationActivity.class);
        // Passes the whole station under "data", which putExtra only accepts because PRadioInfo is
        // Parcelable or Serializable.
        intent.putExtra("data", info);
        context.startActivity(intent);
    }

    private void bindAddViewHolder(AddStationViewHolder holder) {
        holder.addButton.setOnClickListener(view -> openArtistSelection(view));
    }

    private void bindStationViewHolder(StationViewHolder holder, int position) {
        PRadioInfo info = items.get(position);
        // Glide shows station_placeholder while loading and replaces any image left in a recycled
        // row.
        Glide.with(this.context)
                .load(info.getArtworkUrl())
                .placeholder(DrawableRes.station_placeholder).into(holder.artwork);
        holder.name.setText(info.getName());
        // The count comes from artistInfoList.size(), so that list must be non-null. The formatted
        // string is parsed as HTML, and any custom tags in it go to a SizeTagHandler built with
        // 16.
        String summary = context.getString(AppStrings.artist_count, info.artistInfoList.size());
        holder.summary.setText(Html.fromHtml(summary, null, new SizeTagHandler(16)));

        holder.moreButton.setOnClickListener(view -> showMenu(info, view));
        holder.editButton.setOnClickListener(view -> editStation(info, view));
    }

    class StationViewHolder extends RecyclerView.ViewHolder {

        public ImageView artwork;
        public TextView name, summary;
        public View moreButton, editButton;

        public StationViewHolder(View itemView) {
            super(itemView);

            artwork = itemView.findViewById(AppIds.thumbnail);
            name = itemView.findViewById(AppIds.name);
            summary = itemView.findViewById(AppIds.subtitle);
            moreButton = itemView.findViewById(AppIds.more);
            // The edit action is bound to the row's click area, while the separate more view opens
            // the dialog.
            editButton = itemView.findViewById(AppIds.click_area);
        }
    }

    class AddStationViewHolder extends RecyclerView.ViewHolder {

        public View addButton;

        public AddStationViewHolder(View itemView) {
            super(itemView);

            addButton = itemView.findViewById(AppIds.click_area);
        }
    }
}
