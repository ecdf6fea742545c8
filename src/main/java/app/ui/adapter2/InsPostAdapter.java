/*
 * Renders a feed of posts, each an InsItemWrapper, as RecyclerView rows. Each row has an avatar, a
 * swipeable media pager, like and comment counts, a caption, a publish time, and download, save
 * and repost buttons. bindPostItem fills a row and installs a MediaPagerAdapter whose pages are
 * preview views built from the post's media items. Video playback is requested through a local
 * broadcast that carries the media item. It is sent when a video page is selected, and after a
 * short delay when a post's first item is a video. The three buttons each hand the wrapper to a
 * separate task.
 */
package app.ui.adapter2;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.parse.ins.model.InsItemWrapper;
import com.torlabex.instagram.ui.view.InsPreviewItemView;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.caption.CaptionHelper;
import app.instagram.R;
import app.repost.DownloadSelectTask;
import app.repost.InsRepostLauncher;
import app.repost.InsShareLauncher;

import com.dalmelia.lib.uitls.ThreadUtils;

public class InsPostAdapter extends RecyclerView.Adapter {

    private Set<Integer> selectedPositions = new HashSet<>();

    private Context context;
    private List items;

    public InsPostAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    public void bindPostItem(final PostViewHolder holder, int position) {
        // The list is untyped, so each element must be an InsItemWrapper whose owner is non-null.
        final InsItemWrapper wrapper = (InsItemWrapper) items.get(position);
        RequestOptions options = RequestOptions.bitmapTransform(new CircleCrop());

        // An empty avatar URL shows the placeholder, so a recycled row keeps no earlier avatar.
        if (!TextUtils.isEmpty(wrapper.owner.getProfile_pic_url())) {
            Glide.with(context).load(wrapper.owner.getProfile_pic_url()).placeholder(R.drawable.avatar_placeholder).apply(options).into(holder.avatar);
        } else {
            Glide.with(context).clear(holder.avatar);
            holder.avatar.setImageResource(R.drawable.avatar_placeholder);
        }
        // The holder is reused across posts, so listeners from the previous binding are removed
        // first. Otherwise they would keep reacting to pages of this row with an old post's logic.
        holder.pager.clearOnPageChangeListeners();
        holder.pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The adapter is read when a page is selected rather than captured here, so it is
                // always the one the row holds at that moment.
                MediaPagerAdapter pagerAdapter = (MediaPagerAdapter) holder.pager.getAdapter();
                // The display is one-based: selecting index 2 of a four-item post shows 3 and 4
                // through the format string.
                holder.pageIndicator.setText(context.getString(
                        R.string.page_indicator_format, String.valueOf(position + 1), String.valueOf(pagerAdapter.getCount())));
                SourceInfo.MediaItem mediaItem = pagerAdapter.mediaItems.get(position);
                // Only video pages send a play broadcast; image pages send nothing.
                if (mediaItem.isVideo()) {
                    broadcastPlayVideo(mediaItem);
                }
            }
        });
        // A new pager adapter is created on every bind, so pages left from a recycled row are
        // replaced by this post's media.
        holder.pager.setAdapter(new MediaPagerAdapter(wrapper.mediaItemList));
        // The indicator is hidden when the post has a single media item.
        holder.pageIndicator.setVisibility(holder.pager.getAdapter().getCount() > 1 ? View.VISIBLE : View.GONE);
        // The initial indicator text is set here from the pager's current item, independently of
        // the page listener.
        holder.pageIndicator.setText(context.getString(R.string.page_indicator_format, String.valueOf(holder.pager.getCurrentItem() + 1), String.valueOf(holder.pager.getAdapter().getCount())));

        // The post must have at least one media item, since get(0) is read here and again for
        // autoplay below.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mediaContainer.getLayoutParams();
        params.width = ThreadUtils.getScreenWidth(context);
        // The height is the width divided by the first item's radio value. For example, a width of
        // 1080 with radio 0.8 gives a height of 1350.
        params.height = (int) (params.width / wrapper.mediaItemList.get(0).radio);
        holder.mediaContainer.setLayoutParams(params);

        holder.username.setText(wrapper.owner.getUsername());
        holder.likeCount.setText(ActivityUtils.formatCount(String.valueOf(wrapper.likeCount)));
        holder.commentCount.setText(ActivityUtils.formatCount(String.valueOf(wrapper.commentCount)));
        // Text is replaced only when the caption is non-empty. An empty caption hides the view
        // instead, so text left from a recycled row is never visible.
        if (!TextUtils.isEmpty(wrapper.content)) {
            holder.caption.setText(wrapper.content);
        }
        holder.caption.setVisibility(TextUtils.isEmpty(wrapper.content) ? View.GONE : View.VISIBLE);

        // publishTime is scaled by 1000 before formatting; for example, 1700000000 becomes
        // 1700000000000.
        holder.time.setText(ActivityUtils.formatTime(context, wrapper.publishTime * 1000L));
        // The options button shows caption options anchored to itself. The view passed to the
        // listener is handed on but not used by copyCaption.
        holder.optionsButton.setOnClickListener((view) -> {
            copyCaption(wrapper, holder, view);
        });

        // Start playback of a leading video once the item is laid out.
        if (wrapper.mediaItemList.get(0).isVideo()) {
            // new Handler() binds to the calling thread's looper, so playFirstItem runs on that
            // thread about 50 ms later. The wrapper is captured, so the broadcast is for this post
            // even if the row is rebound within that time.
            new Handler().postDelayed(() -> {
                playFirstItem(wrapper);
            }, 50);
        }

        // Each button builds a new task around the wrapper and starts it. The clicked view is
        // passed along, but none of the three start methods uses it.
        holder.downloadButton.setOnClickListener((view) -> {
            startDownloadTask(wrapper, view);
        });
        holder.saveButton.setOnClickListener((view) -> {
            startSaveTask(wrapper, view);
        });
        holder.repostButton.setOnClickListener((view) -> {
            startRepostTask(wrapper, view);
        });
    }

    /**
     * A pager adapter over one post's media list. It is an inner class so its pages can be built
     * with the outer adapter's context.
     */
    class MediaPagerAdapter extends PagerAdapter {

        private List<SourceInfo.MediaItem> mediaItems;

        public MediaPagerAdapter(List<SourceInfo.MediaItem> mediaItems) {
            this.mediaItems = mediaItems;
        }

        @Override
        public int getCount() {
            // A null media list yields zero pages.
            return mediaItems == null ? 0 : mediaItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object is the view itself, so identity comparison matches what instantiateItem returns.
            return view == o;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // A new preview view is built each time a page is instantiated; nothing is cached, and
            // destroyItem removes the view again.
            View view = createMediaView(mediaItems.get(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes exactly the view instantiateItem added for this position.
            container.removeView((View) object);
        }

        private View createMediaView(SourceInfo.MediaItem item) {
            return new InsPreviewItemView(context, item);
        }
    }

    private void copyCaption(InsItemWrapper wrapper, PostViewHolder holder, View view) {
        CaptionHelper.showOptions(context, wrapper.content, holder.optionsButton);
    }

    /**
     * Sends the play broadcast for the first media item. bindPostItem schedules this call only
     * when that item is a video.
     */
    private void playFirstItem(InsItemWrapper wrapper) {
        broadcastPlayVideo(wrapper.mediaItemList.get(0));
    }

    private void startDownloadTask(final InsItemWrapper wrapper, final View view) {
        new DownloadSelectTask(context, wrapper).start();
    }

    private void startSaveTask(final InsItemWrapper wrapper, final View view) {
        new InsRepostLauncher(context, wrapper).start();
    }

    private void startRepostTask(final InsItemWrapper wrapper, final View view) {
        new InsShareLauncher(context, wrapper).start();
    }

    /**
     * The intent carries only the action and the media item under the key item. It goes through
     * LocalBroadcastManager, so it reaches only receivers registered in this process for that
     * action. The manager is obtained from Framework.getContext() rather than from the adapter's
     * context.
     */
    private void broadcastPlayVideo(SourceInfo.MediaItem mediaItem) {
        Intent intent = new Intent();
        intent.putExtra("item", mediaItem);
        intent.setAction("com.torlabex.action.item.play.video");
        LocalBroadcastManager.getInstance(Framework.getContext()).sendBroadcast(intent);
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows.
        return items == null || items.size() == 0 ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id equals its position; for example, position 3 has id 3.
        return position;
    }

    @NonNull
    @Override
    public PostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with the parent's context and is not attached to the parent, because
        // RecyclerView attaches it itself.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new PostViewHolder(inflater.inflate(R.layout.item_ins_post, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindPostItem((PostViewHolder) holder, position);
    }

    /**
     * Caches every view of a post row once per inflation, so binding does no view lookups.
     */
    class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView username;
        public ViewPager pager;
        public TextView likeCount;
        public TextView commentCount;
        public TextView caption;
        public TextView pageIndicator;

        public TextView time;
        public ImageView optionsButton;

        public View mediaContainer;
        public View downloadButton;
        public View saveButton;
        public View repostButton;

        public PostViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            username = itemView.findViewById(R.id.username);
            pager = itemView.findViewById(R.id.view_pager);
            likeCount = itemView.findViewById(R.id.like_count);
            commentCount = itemView.findViewById(R.id.comment_count);
            caption = itemView.findViewById(R.id.caption);
            pageIndicator = itemView.findViewById(R.id.page_indicator);
            time = itemView.findViewById(R.id.publish_time);
            optionsButton = itemView.findViewById(R.id.options_btn);

            mediaContainer = itemView.findViewById(R.id.media_container);
            downloadButton = itemView.findViewById(R.id.download_btn);
            saveButton = itemView.findViewById(R.id.save_btn);
            repostButton = itemView.findViewById(R.id.repost_btn);
        }
    }
}
