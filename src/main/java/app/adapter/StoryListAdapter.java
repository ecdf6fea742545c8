/*
 * Lists story users as rows of circular avatar, name and publish time; tapping a row opens the
 * story detail activity with that user's id. addStories appends to the list given at construction,
 * so the caller's list grows too, and getStories returns that same list.
 */
package app.adapter;

import res.DrawableIds;
import res.ViewIds;
import res.LayoutIds;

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
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import java.util.List;

/**
 * Adapter for populating RecyclerView items. It is also responsible for creating a new view and its
 * corresponding view holder
 */
public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.StoryViewHolder> {
    private Context context;
    private List<Stories.User> stories;

    public StoryListAdapter(Context context, List<Stories.User> stories) {
        this.context = context;
        this.stories = stories;
    }

    @Override
    public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's context rather than the parent's, so the row takes that
        // context's theme.
        LayoutInflater inflater = LayoutInflater.from(context);
        return new StoryViewHolder(inflater.inflate(LayoutIds.storyListItem, parent, false));
    }

    /**
     * Only the user's id goes into the intent, under the key "storyId".
     */
    private void openStory(Stories.User story, View v) {
        Intent intent = new Intent(context, FBStoryDetailActivity.class);
        intent.putExtra("storyId", story.id);
        context.startActivity(intent);
    }

    /**
     * Appends in place and rebinds every row; the list given at construction must be non-null and
     * mutable.
     */
    public void addStories(List<Stories.User> stories) {
        this.stories.addAll(stories);
        notifyDataSetChanged();
    }

    public List<Stories.User> getStories() {
        return this.stories;
    }

    public void bindStory(StoryViewHolder viewHolder, int pos) {
        Stories.User item = stories.get(pos);

        // A circular crop is applied to the avatar through the request options.
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        if (!TextUtils.isEmpty(item.avatarUrl)) {
            Glide.with(context)
                    .load(item.avatarUrl)
                    .placeholder(DrawableIds.storyAvatarPlaceholder)
                    .apply(options)
                    .into(viewHolder.thumbnail);
        } else {
            // With no avatar URL, clearing first cancels any load still running on a recycled
            // holder, so a previous user's avatar cannot land after the placeholder is set.
            Glide.with(context).clear(viewHolder.thumbnail);
            viewHolder.thumbnail.setImageResource(DrawableIds.storyAvatarPlaceholder);
        }

        // publishTime is multiplied by 1000 before formatting, so 1,600 becomes 1,600,000; the L
        // suffix keeps the product in long arithmetic.
        viewHolder.time.setText(ActivityUtils.formatTime(context, item.publishTime * 1000L));
        viewHolder.title.setText(item.name);

        viewHolder.container.setOnClickListener(v -> openStory(item, v));
    }

    @Override
    public void onBindViewHolder(StoryViewHolder viewHolder, int pos) {
        bindStory(viewHolder, pos);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return stories == null ? 0 : stories.size();
    }

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup container;
        public ImageView thumbnail;
        public TextView title;
        public TextView time;

        public StoryViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.itemRoot);
            thumbnail = itemView.findViewById(ViewIds.storyAvatar);
            title = itemView.findViewById(ViewIds.userName);
            time = itemView.findViewById(ViewIds.publishTime);
        }
    }
}
