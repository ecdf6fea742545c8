/*
 * Lists story users as rows of circular avatar and name. Tapping a row opens the story detail
 * activity for that user and finishes the current activity, so the list screen is replaced.
 * setUsers swaps in a new list and rebinds all rows.
 */
package app.adapter;

import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;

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
import com.torlabex.browser.stories.Stories;
import com.torlabex.browser.ui.FBStoryDetailActivity;

import java.util.List;

/**
 * Adapter for populating RecyclerView items. It is also responsible for creating a new view and its
 * corresponding view holder
 */
public class UserStoryAdapter extends RecyclerView.Adapter<UserStoryAdapter.UserViewHolder> {
    private Context context;
    private List<Stories.User> users;

    public UserStoryAdapter(Context context, List<Stories.User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new UserViewHolder(inflater.inflate(LayoutIds.userStoryItem, parent, false));
    }

    /**
     * Starts the detail screen with the user id under "storyId" and FLAG_ACTIVITY_CLEAR_TOP, then
     * finishes the host activity. The cast requires the context to be an Activity.
     */
    private void openStoryDetail(Stories.User user, View v) {
        Intent intent = new Intent(context, FBStoryDetailActivity.class);
        intent.putExtra("storyId", user.id);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent);

        ((Activity) context).finish();
    }


    /**
     * Falls back to the default avatar when no URL is set; clearing the view first cancels a
     * pending load from a recycled row so it cannot overwrite the fallback.
     */
    public void bindUser(UserViewHolder viewHolder, int pos) {
        Stories.User item = users.get(pos);
        viewHolder.name.setText(item.name);

        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        if (!TextUtils.isEmpty(item.avatarUrl)) {
            Glide.with(context)
                    .load(item.avatarUrl)
                    .placeholder(DrawableIds.defaultAvatar)
                    .apply(options)
                    .into(viewHolder.avatar);
        } else {
            Glide.with(context).clear(viewHolder.avatar);
            viewHolder.avatar.setImageResource(DrawableIds.defaultAvatar);
        }

        viewHolder.container.setOnClickListener(v -> openStoryDetail(item, v));
    }

    @Override
    public void onBindViewHolder(UserViewHolder viewHolder, int pos) {
        bindUser(viewHolder, pos);
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both yield zero rows.
        return users == null || users.size() == 0 ? 0 : users.size();
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes the caller makes to it
     * show on the next bind.
     */
    public void setUsers(List<Stories.User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    /**
     * Caches the avatar, name and root views; the name is read from the view with the title id.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView name;
        public View container;

        public UserViewHolder(View itemView) {
            super(itemView);

            avatar = itemView.findViewById(ViewIds.avatar);
            name = itemView.findViewById(ViewIds.title);
            container = itemView.findViewById(ViewIds.itemRoot);
        }
    }
}
