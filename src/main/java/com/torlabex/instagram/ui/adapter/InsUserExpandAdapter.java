/*
 * Expandable list adapter where each group is a Pair of a TimedCount (its timestamp) and an
 * ItemHolder whose items are Users. Group headers show the date and user count, but only when
 * grouping is on and there is more than one group. Each child row shows the avatar, the names, the
 * counts chosen by itemType and a favorite toggle. In selection mode the rows instead show
 * checkboxes. User and group checkboxes share the selectedUsers set, and the listener gets the new
 * size after each change. setSelectable switches modes, seeding the set with one user or clearing
 * it.
 */
package com.torlabex.instagram.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.parse.ins.model.Users;
import com.torlabex.download.engine.util.AccountHelper;
import com.torlabex.instagram.db.InsDBHelper;
import com.torlabex.instagram.ui.InsUserFeedDataActivity;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.dalmelia.lib.uitls.NumberUtils;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractExpandableItemViewHolder;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import res.Drawables;
import res.Ids;
import res.Layouts;
import app.ui.adapter2.ItemHolder;
import app.ui.adapter2.TimedCount;

public class InsUserExpandAdapter extends AbstractExpandableItemAdapter {
    protected Context context;
    protected List<Pair<TimedCount, ItemHolder>> items;
    /**
     * Membership depends on Users equality, and the set is shared by user checkboxes, group
     * checkboxes and setSelectable.
     */
    protected Set<Users> selectedUsers = new HashSet<>();
    protected boolean selectable = false;
    private SelectionListener listener;
    /**
     * Off by default, so group headers stay hidden until setGrouped(true).
     */
    private boolean grouped;
    /**
     * NORMAL shows the full name and hides the stats row. The other values show the stats row with
     * their own counters.
     */
    private ItemType itemType = ItemType.NORMAL;

    public enum ItemType {
        NORMAL,
        LIKE,
        COMMENT,
        VIEWER,
        LIKE_AND_COMMENT
    }

    /**
     * Header row for one group: a date title, a user count, an expand arrow and a select-all
     * checkbox.
     */
    class GroupViewHolder extends AbstractExpandableItemViewHolder {
        public TextView title;
        public TextView countText;
        public ImageView arrowIcon;
        public CheckBox checkBox;
        public View groupContainer;
        public View divider;
        public GroupViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(Ids.groupTitle);
            countText = itemView.findViewById(Ids.groupSubtitle);
            arrowIcon = itemView.findViewById(Ids.arrowIcon);
            checkBox = itemView.findViewById(Ids.checkBox);
            groupContainer = itemView.findViewById(Ids.contentLayout);
            divider = itemView.findViewById(Ids.divider);
        }
    }

    /**
     * Row for one user: the avatar, the two names, the favorite toggle, the selection checkbox and
     * three stat containers.
     */
    static class UserViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup content;
        public ImageView avatar;
        public TextView username;
        public TextView fullName;
        public ImageView favoriteIcon;
        public CheckBox checkBox;
        public ViewGroup statsRow;
        public ViewGroup likeContainer;
        public ViewGroup commentContainer;
        public TextView likeCountText;
        public TextView commentCountText;
        public ViewGroup viewerContainer;
        public TextView viewerCountText;

        public UserViewHolder(View itemView) {
            super(itemView);
            content = itemView.findViewById(Ids.contentLayout);
            avatar = itemView.findViewById(Ids.avatarImage);
            username = itemView.findViewById(Ids.usernameText);
            fullName = itemView.findViewById(Ids.fullNameText);
            favoriteIcon = itemView.findViewById(Ids.favoriteButton);
            checkBox = itemView.findViewById(Ids.checkBox);
            likeContainer = itemView.findViewById(Ids.likeLayout);
            statsRow = itemView.findViewById(Ids.statsLayout);
            commentContainer = itemView.findViewById(Ids.commentLayout);
            likeCountText = itemView.findViewById(Ids.likeCount);
            viewerContainer = itemView.findViewById(Ids.viewerLayout);
            commentCountText = itemView.findViewById(Ids.commentCount);
            viewerCountText = itemView.findViewById(Ids.userViewerCount);
        }
    }

    public InsUserExpandAdapter(Context context, List<Pair<TimedCount, ItemHolder>> data) {
        this.context = context;
        this.items = data;
        // Stable ids come from getGroupId and getChildId, which return the plain positions.
        setHasStableIds(true);
    }

    private String formatCount(long count) {
        return NumberUtils.format(count);
    }

    @Override
    public int getGroupCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getChildCount(int groupPosition) {
        // Assumes groupPosition is a valid index whenever items is non-null.
        return items == null ? 0 : items.get(groupPosition).second.items.size();
    }

    @Override
    public boolean onCheckCanExpandOrCollapseGroup(RecyclerView.ViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        // A tap toggles the group only when its x lies outside the header checkbox's horizontal
        // bounds. If the checkbox spans 900 to 1000 in global coordinates, x = 950 returns false
        // and the group stays as it is.
        return isOutOfView((GroupViewHolder) holder, groupPosition, x, y, expand);
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void bindUser(final UserViewHolder holder, final int groupPosition, final int childPosition, int flatPosition) {
        // Children are stored untyped in ItemHolder and are cast to Users here.
        final Users user = (Users) items.get(groupPosition).second.items.get(childPosition);

        // Show avatar
        String avatarFileAbsPath = user.getProfile_pic_url();
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());
        // With no picture URL, any pending Glide load is cleared before the placeholder is set, so
        // a recycled row cannot later receive the previous user's avatar.
        if (!TextUtils.isEmpty(avatarFileAbsPath)) {
            Glide.with(context)
                    .load(avatarFileAbsPath)
                    .placeholder(Drawables.avatarPlaceholder).apply(options)
                    .into(holder.avatar);
        } else {
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(Drawables.avatarPlaceholder);
        }

        holder.username.setText(user.getUsername());
        holder.fullName.setText(user.getFull_name());
        holder.fullName.setVisibility(itemType == ItemType.NORMAL ? View.VISIBLE : View.GONE);

        // NORMAL sets none of the three containers, since the whole row is hidden. The other four
        // types each show only their own counters.
        holder.statsRow.setVisibility(itemType == ItemType.NORMAL ? View.GONE : View.VISIBLE);
        if (itemType == ItemType.LIKE) {
            holder.likeContainer.setVisibility(View.VISIBLE);
            holder.commentContainer.setVisibility(View.GONE);
            holder.viewerContainer.setVisibility(View.GONE);
            holder.likeCountText.setText(ActivityUtils.formatCount(String.valueOf(user.totalLikeCount)));
        } else if (itemType == ItemType.COMMENT) {
            holder.likeContainer.setVisibility(View.GONE);
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.viewerContainer.setVisibility(View.GONE);
            holder.commentCountText.setText(ActivityUtils.formatCount(String.valueOf(user.totalCommentCount)));
        } else if (itemType == ItemType.LIKE_AND_COMMENT) {
            holder.likeContainer.setVisibility(View.VISIBLE);
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.viewerContainer.setVisibility(View.GONE);
            holder.likeCountText.setText(ActivityUtils.formatCount(String.valueOf(user.totalLikeCount)));
            holder.commentCountText.setText(ActivityUtils.formatCount(String.valueOf(user.totalCommentCount)));
        } else if (itemType == ItemType.VIEWER) {
            holder.likeContainer.setVisibility(View.GONE);
            holder.commentContainer.setVisibility(View.GONE);
            holder.viewerContainer.setVisibility(View.VISIBLE);
            holder.viewerCountText.setText(ActivityUtils.formatCount(String.valueOf(user.totalViewerCount)));
        }

        // The favorite toggle is hidden in selection mode, where the checkbox takes its place.
        holder.favoriteIcon.setVisibility(isSelectable() ? View.GONE : View.VISIBLE);
        // The initial state comes from InsDBHelper for this user's pk.
        holder.favoriteIcon.setSelected(InsDBHelper.isFavorite(user.getPk()));
        holder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's current selected state decides whether the user is removed or added.
                // The state is then flipped to match.
                if (holder.favoriteIcon.isSelected()) {
                    InsDBHelper.removeFavorite(context, AccountHelper.getUserId(), user);
                } else {
                    InsDBHelper.addFavorite(context, AccountHelper.getUserId(), user);
                }
                holder.favoriteIcon.setSelected(!holder.favoriteIcon.isSelected());
            }
        });
        holder.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode a tap on the row toggles the checkbox, and that fires the
                // checkbox listener below, which updates selectedUsers.
                if (selectable) {
                    holder.checkBox.setChecked(!holder.checkBox.isChecked());
                } else {
                    Intent intent = new Intent(context, InsUserFeedDataActivity.class);
                    intent.putExtra("user", user.convert2User());
                    intent.putExtra("fromApp", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        });

        // Detached first so that restoring this user's state on a recycled holder does not fire
        // the previous user's listener and change selectedUsers.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(selectedUsers.contains(user));
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedUsers.add(user);
                } else {
                    selectedUsers.remove(user);
                }
                if (listener != null) {
                    listener.onSelectedCountChanged(selectedUsers.size());
                }
            }
        });
    }

    public void bindGroup(GroupViewHolder holder, final int groupPosition, int flatPosition) {
        // With grouping off or a single group, the header is collapsed to nothing and only the
        // user rows are seen.
        if (!grouped || getGroupCount() == 1) {
            holder.groupContainer.setVisibility(View.GONE);
            return;
        }
        holder.groupContainer.setVisibility(View.VISIBLE);
        TimedCount tc = items.get(groupPosition).first;
        holder.title.setText(DateUtils.formatDateTime(context, tc.timestamp, DateUtils.FORMAT_SHOW_DATE));
        // The subtitle is the number of users in this group.
        holder.countText.setText(formatCount(items.get(groupPosition).second.items.size()));
        // flag 4 of the expand state marks an expanded group
        boolean expand = ((holder.getExpandStateFlags() & 4) == 4);
        holder.arrowIcon.setImageResource(expand ? Drawables.arrowExpanded : Drawables.arrowCollapsed);
        // The arrow and the checkbox swap places: the arrow shows in normal mode and the checkbox
        // in selection mode.
        holder.arrowIcon.setVisibility(selectable ? View.GONE : View.VISIBLE);
        holder.checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);
        holder.checkBox.setOnCheckedChangeListener(null);
        // Checked only when every user of the group is selected; a group with no users also shows
        // as checked.
        holder.checkBox.setChecked(selectedUsers.containsAll(items.get(groupPosition).second.items));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Pair<TimedCount, ItemHolder> pair = items.get(groupPosition);
                if (isChecked) {
                    selectedUsers.addAll(pair.second.items);
                } else {
                    selectedUsers.removeAll(pair.second.items);
                }
                // Rebinds everything so the child checkboxes reflect the bulk add or remove.
                InsUserExpandAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectedCountChanged(selectedUsers.size());
                }
            }
        });
    }

    public boolean isOutOfView(GroupViewHolder holder, int groupPosition, int x, int y, boolean expand) {
        Rect rect = new Rect();
        holder.checkBox.getGlobalVisibleRect(rect);
        // The rect is in global screen coordinates; a result of true permits expanding or
        // collapsing.
        return (x <= rect.left || x >= rect.right);
    }

    @Override
    public UserViewHolder onCreateChildViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Layouts.itemInsUser, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(Layouts.itemUserGroup, parent, false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindGroupViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int flatPosition) {
        bindGroup((GroupViewHolder) holder, groupPosition, flatPosition);
    }

    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setSelectable(boolean selectable, Users initUser) {
        // Turning selection on adds initUser to any users already selected; turning it off drops
        // all of them. In both cases every row is rebound.
        this.selectable = selectable;
        if (!selectable) {
            this.selectedUsers.clear();
        } else {
            this.selectedUsers.add(initUser);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getGroupItemViewType(int groupPosition) {
        // All groups use one view type, and so do all children.
        return 0;
    }

    public void setItems(List<Pair<TimedCount, ItemHolder>> items) {
        // Replaces the list reference; selectedUsers is kept as it is.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is its position, so ids change when groups are reordered.
        return groupPosition;
    }

    @Override
    public int getChildItemViewType(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public void onBindChildViewHolder(RecyclerView.ViewHolder holder, int groupPosition, int childPosition, int flatPosition) {
        bindUser((UserViewHolder)holder, groupPosition, childPosition, flatPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is its position within its group alone.
        return childPosition;
    }

    public interface SelectionListener {
        void onSelectedCountChanged(int count);
    }
}
