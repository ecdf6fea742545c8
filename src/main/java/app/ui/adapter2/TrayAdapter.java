/*
 * Lists story trays as RecyclerView rows that show the tray user's circular avatar, username,
 * latest story time and a follow toggle. Follow state is read from InsDBHelper on each bind and
 * changed through it on click. The row is then rebound so the button shows the stored state.
 * Tapping the row opens the story loader screen for that user. setTrays swaps the whole list and
 * redraws every row.
 */
package app.ui.adapter2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.parse.ins.model.Tray;
import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.ui.InsLoadAndPreviewStoryActivity;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import java.util.List;

import app.instagram.R;

public class TrayAdapter extends RecyclerView.Adapter {

    private Context context;
    private List trays;

    public TrayAdapter(Context context, List trays) {
        this.context = context;
        this.trays = trays;
    }

    public void bindTray(final TrayViewHolder holder, int position) {
        // Each element must be a Tray with a non-null user, since getUser() is dereferenced
        // directly several times.
        final Tray tray = (Tray) trays.get(position);
        String avatarUrl = tray.getUser().getProfile_pic_url();
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());

        // Without a URL, any pending Glide load for the view is cleared before the placeholder is
        // set. That way an earlier request for a recycled row cannot overwrite the placeholder.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Glide.with(context).load(avatarUrl).placeholder(R.drawable.image_placeholder).apply(options).into(holder.avatar);
        } else {
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.image_placeholder);
        }
        holder.username.setText(tray.getUser().getUsername());
        // The latest reel time is scaled by 1000 before formatting; for example, 1600000000
        // becomes 1600000000000.
        holder.time.setText(ActivityUtils.formatTime(context, tray.getLatest_reel_media() * 1000L));
        // The selected state mirrors whether the user's pk is stored, so selected means followed.
        holder.followButton.setSelected(InsDBHelper.hasUser(tray.getUser().getPk()));
        // The position captured here is the one at bind time, and toggleFollow notifies that
        // position.
        holder.followButton.setOnClickListener((view) -> {
            toggleFollow(holder, tray, position, view);
        });
        holder.container.setOnClickListener((view) -> {
            openStory(tray, view);
        });
    }

    /**
     * The action depends on the button's current selected state. If it is selected, the user is
     * removed for the current account's id; otherwise the user is added. The button is not flipped
     * here. notifyItemChanged rebinds the row, and the bind reads the new state back from
     * InsDBHelper.
     */
    private void toggleFollow(TrayViewHolder holder, Tray tray, int position, View view) {
        if (holder.followButton.isSelected()) {
            InsDBHelper.removeUser(context, AccountHelper.getUserId(), tray.getUser().toUsers());
        } else {
            InsDBHelper.addUser(context, AccountHelper.getUserId(), tray.getUser().toUsers());
        }
        notifyItemChanged(position);
    }

    private void openStory(Tray tray, View view) {
        Intent intent = new Intent(context, InsLoadAndPreviewStoryActivity.class);
        // Only the user's id is passed to the story screen; the tray itself is not sent.
        intent.putExtra("userId", tray.getUser().getUserId());
        context.startActivity(intent);
    }

    @Override
    public TrayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new TrayViewHolder(inflater.inflate(R.layout.item_ins_tray, parent, false));
    }

    public void setTrays(List trays) {
        this.trays = trays;
        // The adapter keeps no relation between the old and new lists, so every row is redrawn.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return trays == null ? 0 : trays.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTray((TrayViewHolder) holder, position);
    }

    /**
     * Caches the row's views once per inflation; container receives the click that opens the
     * story.
     */
    static class TrayViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ImageView avatar;
        public TextView username;
        public TextView time;
        public ImageView followButton;

        public TrayViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_container);

            avatar = itemView.findViewById(R.id.tray_avatar);
            username = itemView.findViewById(R.id.username);
            time = itemView.findViewById(R.id.tray_time);
            followButton = itemView.findViewById(R.id.follow_btn);
        }
    }
}
