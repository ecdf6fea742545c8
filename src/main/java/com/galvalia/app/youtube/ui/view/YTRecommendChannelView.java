/*
 * Shows a horizontal row of eight fixed recommended channels plus a shorts control. The channel
 * list is built once in the constructor from string resources and ChannelIds getters, and nothing
 * in this class replaces it afterwards. Tapping the shorts control opens the reel web-view screen
 * and turns off the transition animation on whichever activity ActivityTracker reports as topmost.
 */
package com.galvalia.app.youtube.ui.view;

import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvalia.app.youtube.api.model.YTChannel;
import com.galvalia.app.youtube.api.util.ChannelIds;
import com.galvalia.app.youtube.ui.YTReelWebViewActivity;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;

import app.youtube.list2.RecommendChannelAdapter;

import java.util.ArrayList;
import java.util.List;

public class YTRecommendChannelView extends LinearLayout {
    private RecyclerView mRecyclerView;
    private RecommendChannelAdapter mAdapter;
    private View shortsIV;
    private View mShortsIV;

    public YTRecommendChannelView(Context context) {
        this(context, null);
    }

    public YTRecommendChannelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated layout to this view, so bindView can find its
        // children here.
        LayoutInflater.from(context).inflate(LayoutIds2.yt_recommend_channel_view, this, true);
        bindView(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Unlike the other strips, this view has no update method and is not hidden at start, so
        // the eight default channels are its only content.
        mAdapter = new RecommendChannelAdapter(getContext(), getDefaultRecommendChannels());
        mRecyclerView.setAdapter(mAdapter);
    }

    private void bindView(View view) {
        mRecyclerView = view.findViewById(ViewIds.recyclerView);
        shortsIV = view.findViewById(ViewIds.shortsIV);
        mShortsIV = view.findViewById(ViewIds.shortsIV);
        mShortsIV.setOnClickListener(v -> onShortsItemClicked());
    }

    /**
     * Builds the list in a fixed order, channel 1 through 8. Each entry pairs a localized title
     * from StringRes with the id from the matching ChannelIds getter; only title and channelId are
     * set.
     */
    private List<YTChannel> getDefaultRecommendChannels() {
        List<YTChannel> result = new ArrayList<>();

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName1);
            ytChannel.channelId = ChannelIds.getChannelId1();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName2);
            ytChannel.channelId = ChannelIds.getChannelId2();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName3);
            ytChannel.channelId = ChannelIds.getChannelId3();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName4);
            ytChannel.channelId = ChannelIds.getChannelId4();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName5);
            ytChannel.channelId = ChannelIds.getChannelId5();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName6);
            ytChannel.channelId = ChannelIds.getChannelId6();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName7);
            ytChannel.channelId = ChannelIds.getChannelId7();
            result.add(ytChannel);
        }

        {
            YTChannel ytChannel = new YTChannel();
            ytChannel.title = getContext().getString(StringRes.channelName8);
            ytChannel.channelId = ChannelIds.getChannelId8();
            result.add(ytChannel);
        }
        // The result always holds eight entries, since each block adds exactly one.
        return result;
    }

    /**
     * Starts the reel screen with no extras, then asks the top activity to drop its transition
     * animation.
     */
    private void onShortsItemClicked() {
        Intent intent = new Intent(getContext(), YTReelWebViewActivity.class);
        getContext().startActivity(intent);

        // The activity is looked up through ActivityTracker because this view only holds a
        // Context. overridePendingTransition(0, 0) applies to the startActivity call just made,
        // and a null top activity keeps the default animation.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.overridePendingTransition(0, 0);
        }
    }
}
