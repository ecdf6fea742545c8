/*
 * Shows a podcast's header: its artwork, title, subscribe state and subscriber count, and lets the
 * user toggle the subscription. The constructor inflates the layout and binds the child views, but
 * nothing is filled in until updateUI is given a YTMPodcast. updateUI stores that podcast, starts
 * the artwork load and sets the labels. The stored podcast is then read by the Glide callback, by
 * updateSubscribeStatus and by the subscribe click. A click does nothing until updateUI has run,
 * or while the account service reports no login. Otherwise it calls PodcastNotifier and flips the
 * selected state that drives the status label.
 */
package com.galvalia.app.youtube.podcast.ui.view;

import com.bumptech.glide.request.target.Target;

import podcastres.DrawableIds;
import podcastres.IdRes;
import podcastres.LayoutIds;
import podcastres.StringIds;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMPodcast;
import com.galvalia.music.base.util.PaletteUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.torlabex.whatsapp.sticker.base.Framework;

import podcast.ui.PodcastNotifier;

public class YTMPodcastHeaderView extends LinearLayout {

    private ImageView avatarIV;
    private TextView subStatusIV;
    private TextView subCountIV;
    private TextView titleTV;

    private View headerView;
    private View subscribeVG;
    private YTMPodcast mYTMPodcast;

    private View mSubscribeVG;

    public YTMPodcastHeaderView(Context context) {
        this(context, null);
    }

    public YTMPodcastHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as the root attaches the layout's children directly, so
        // bindView can find them with findViewById on this view.
        LayoutInflater.from(context).inflate(LayoutIds.q, this);

        bindView(this);
    }

    /**
     * subscribeVG and mSubscribeVG are bound to the same id, so the click listener and the
     * selected-state logic act on the same view.
     */
    private void bindView(View parentView) {
        avatarIV = parentView.findViewById(IdRes.f);
        subStatusIV = parentView.findViewById(IdRes.I);
        subCountIV = parentView.findViewById(IdRes.H);
        headerView = parentView.findViewById(IdRes.n);
        subscribeVG = parentView.findViewById(IdRes.J);
        titleTV = parentView.findViewById(IdRes.L);
        mSubscribeVG = parentView.findViewById(IdRes.J);

        mSubscribeVG.setOnClickListener(vv -> onSubscribeClicked());
    }

    /**
     * Reads mYTMPodcast.artwork, so it must only run after updateUI has stored the podcast. A
     * BitmapDrawable result also tints headerView with a gradient taken from the artwork's
     * palette.
     */
    private void initAvatar() {
        Glide.with(Framework.getContext())
                .load(mYTMPodcast.artwork)
                .placeholder(DrawableIds.c)
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, so the placeholder
                        // stays shown.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return applyBitmapBackground((Drawable) resource, model, target, dataSource, isFirstResource);
                    }

                    // Non-bitmap drawables skip the palette step, and any error while extracting
                    // the color is swallowed, so the header just keeps its current background.
                    // Returning false lets Glide still put the drawable into avatarIV.
                    public boolean applyBitmapBackground(Drawable resource, final Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        if (resource instanceof BitmapDrawable) {
                            try {
                                int bgColor = PaletteUtils.getSecondaryColor(((BitmapDrawable) resource).getBitmap());
                                headerView.setBackground(PaletteUtils.createTopGradient(bgColor));
                            } catch (Throwable e) {
                                // ignore
                            }
                        }

                        return false;
                    }
                })
                .into(avatarIV);
    }

    /**
     * Clicks before updateUI, or while logged out, return without any change to the view.
     */
    private void onSubscribeClicked() {
        if (mYTMPodcast == null) {
            return;
        }

        if (Framework.getAccountService() == null || !Framework.getAccountService().checkLoginStatus(getContext())) {
            return;
        }

        // The selected state before the toggle picks the notifier: selected (subscribed) calls
        // unsubscribe.
        if (subscribeVG.isSelected()) {
            PodcastNotifier.unsubscribe(getContext(), mYTMPodcast);
        } else {
            PodcastNotifier.subscribe(getContext(), mYTMPodcast);
        }

        // Toggling here and then passing the new state to updateSubscribeStatus keeps the label in
        // step with the notifier call. For example, an unselected view subscribes, becomes
        // selected and shows the subscribed text.
        subscribeVG.setSelected(!subscribeVG.isSelected());
        updateSubscribeStatus(subscribeVG.isSelected());
    }

    /**
     * Sets the selected state itself as well, so updateUI can call it directly with the podcast's
     * stored isSubscribed value. It reads mYTMPodcast for the count, so the podcast must be set
     * first.
     */
    private void updateSubscribeStatus(boolean subscribe) {
        subscribeVG.setSelected(subscribe);

        if (subscribe) {
            subStatusIV.setText(StringIds.j);
        } else {
            subStatusIV.setText(StringIds.i);
        }
        subCountIV.setText(mYTMPodcast.getSubscribeCount());
    }

    /**
     * The order matters: mYTMPodcast is assigned first because initAvatar and
     * updateSubscribeStatus both read it.
     */
    public void updateUI(YTMPodcast ytmPodcast) {
        mYTMPodcast = ytmPodcast;

        initAvatar();

        titleTV.setText(ytmPodcast.name);
        updateSubscribeStatus(ytmPodcast.isSubscribed);
    }
}
