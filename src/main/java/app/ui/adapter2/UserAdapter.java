/*
 * Shows a list of user profiles with circular avatars and names. The list starts null and is
 * supplied through setUsers, which redraws all rows. Tapping a row opens the user feed screen with
 * the converted user and a fromApp flag, then finishes the current screen. That step requires the
 * adapter's context to be an Activity.
 */
package app.ui.adapter2;

import android.app.Activity;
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
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.instagram.ui.InsUserFeedDataActivity;

import java.util.List;

import app.instagram.R;

public class UserAdapter extends RecyclerView.Adapter {

    private Context context;
    private List users;

    /**
     * users stays null until setUsers is called, and getItemCount treats that as zero rows.
     */
    public UserAdapter(Context context) {
        this.context = context;
    }

    public void bindUser(UserViewHolder holder, int position) {
        // Each element must be a Users instance; the final variable is captured by the click
        // listener below.
        final Users users = (Users) this.users.get(position);
        holder.username.setText(users.getUsername());
        String profileUrl = users.getProfile_pic_url();
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());

        // Without a URL, the pending Glide load is cleared before the placeholder is set, so an
        // earlier request cannot replace it on a recycled row.
        if (!TextUtils.isEmpty(profileUrl)) {
            Glide.with(context).load(profileUrl).placeholder(R.drawable.avatar_placeholder).apply(options).into(holder.avatar);
        } else {
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.avatar_placeholder);
        }

        holder.rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                final Intent intent = new Intent(context, InsUserFeedDataActivity.class);
                intent.putExtra("user", users.convert2User());
                intent.putExtra("fromApp", true);
                // FLAG_ACTIVITY_CLEAR_TOP makes an existing feed screen in the task come to the
                // top, and finishes the activities above it, instead of stacking another copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // After starting the feed, the current screen is finished by casting the context
                // to Activity. A non-Activity context therefore throws ClassCastException on
                // click.
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new UserViewHolder(inflater.inflate(R.layout.item_ins_user, parent, false));
    }

    public void setUsers(List users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return users == null || users.size() == 0 ? 0 : users.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindUser((UserViewHolder) holder, position);
    }

    /**
     * Caches the avatar, the name and the clickable row container once per inflation.
     */
    class UserViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView username;
        public View rowView;

        public UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.name);
            rowView = itemView.findViewById(R.id.item_container);
        }
    }
}
