/*
 * Binds YTComment objects to comment rows with an author line built from author and publish time,
 * the comment body, optional like and reply counts, and an avatar loaded through Glide with a
 * placeholder fallback. Rows have no click handling. Like ChannelAdapter, it holds the list by
 * reference, replaces it through setComments, appends through addComments and reports zero items
 * while the list is null.
 */
package app.youtube.list2;

import app.resids.DrawableRes;
import app.resids.LayoutIds2;
import app.resids.ViewIds;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTComment;
import com.bumptech.glide.Glide;

import app.image.AvatarModel;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter {
    private Context context;
    private List comments;

    public CommentAdapter(Context context, List comments) {
        this.context = context;
        this.comments = comments;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new CommentViewHolder(inflater.inflate(LayoutIds2.commentItem, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((CommentViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    public void setComments(List comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public void addComments(List comments) {
        // Requires a non-null list from the constructor or setComments; items are added to that
        // same list object.
        this.comments.addAll(comments);
        notifyDataSetChanged();
    }

    public void bindComment(CommentViewHolder holder, int position) {
        YTComment item = (YTComment) comments.get(position);
        holder.authorView.setText(buildAuthorLine(item));

        // The text comes from the getter, but visibility is decided from the raw likeCount field,
        // so an empty field hides the count whatever the getter returns.
        holder.likeView.setText(item.getLikeCount());
        holder.likeView.setVisibility(TextUtils.isEmpty(item.likeCount) ? View.GONE : View.VISIBLE);

        holder.replyView.setText(item.getReplyCount());
        // Same rule for replies: an empty replyCount field hides the view.
        holder.replyView.setVisibility(TextUtils.isEmpty(item.replyCount) ? View.GONE : View.VISIBLE);

        holder.contentView.setText(item.getContent());
        if (!TextUtils.isEmpty(item.avatar)) {
            Glide.with(context).load(new AvatarModel(item.avatar))
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .into(holder.avatarView);
        } else {
            // Cancels a pending avatar load left on the recycled view before showing the
            // placeholder.
            Glide.with(context).clear(holder.avatarView);
            holder.avatarView.setImageResource(DrawableRes.avatarPlaceholder);
        }
    }

    /**
     * Joins only the non-empty parts with " • ". Author A and time T give "A • T", an author alone
     * gives "A" with no separator, and both empty give an empty string.
     */
    public String buildAuthorLine(YTComment comment) {
        List<String> parts = new ArrayList<>();
        if (!TextUtils.isEmpty(comment.author)) {
            parts.add(comment.author);
        }
        if (!TextUtils.isEmpty(comment.publishTime)) {
            parts.add(comment.publishTime);
        }
        return String.join(" • ", parts);
    }

    static class CommentViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;
        public TextView authorView;
        public TextView contentView;
        public TextView likeView;
        public TextView replyView;

        public CommentViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(ViewIds.image);
            authorView = view.findViewById(ViewIds.info);
            contentView = view.findViewById(ViewIds.content);
            avatarView = view.findViewById(ViewIds.image);
            likeView = view.findViewById(ViewIds.likeCount);
            replyView = view.findViewById(ViewIds.replyCount);
        }
    }
}
