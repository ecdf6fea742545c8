/*
 * A RecyclerView that tracks its own scroll speed, pausing Glide image requests while scrolling
 * fast and resuming them when scrolling slows. A ScrollVelocityTracker is added as a scroll
 * listener, with this view as its callback. Each callback is first forwarded to an optional
 * outside listener and then handled here.
 */
package com.dalmelia.lib.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalmelia.lib.logger.SLogger;

import velocity.ScrollVelocityTracker;
import velocity.VelocityTrackListener;

public class VelocityRecyclerView extends RecyclerView implements VelocityTrackListener {
    private VelocityTrackListener mVelocityTrackListener;

    public VelocityRecyclerView(Context context) {
        this(context, null);
    }

    public VelocityRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VelocityRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        ScrollVelocityTracker velocityTracker = new ScrollVelocityTracker(getContext());
        velocityTracker.setVelocityTrackListener(this);
        // Every constructor reaches init through the three-argument constructor, so the tracker is
        // registered exactly once per instance.
        this.addOnScrollListener(velocityTracker);
    }

    @Override
    public void onScrollFast() {
        if (mVelocityTrackListener != null){
            mVelocityTrackListener.onScrollFast();
        }
        try {
            // Exceptions from Glide or the log call are swallowed; by then the outside listener
            // has already been notified.
            Glide.with(this).pauseRequests();
            SLogger.d("scroll fast, pause requests");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onScrollSlow() {
        if (mVelocityTrackListener != null){
            mVelocityTrackListener.onScrollSlow();
        }
        try {
            // This mirrors onScrollFast: exceptions are swallowed, and the log line is skipped if
            // resuming fails.
            Glide.with(this).resumeRequests();
            SLogger.d("scroll slow, resume requests");
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onVelocityChanged(int velocity) {
        if (mVelocityTrackListener != null){
            mVelocityTrackListener.onVelocityChanged(velocity);
        }
    }

    /**
     * Only one outside listener is kept; setting another replaces it, and null stops forwarding.
     */
    public void setVelocityTrackerListener(VelocityTrackListener velocityTrackListener) {
        this.mVelocityTrackListener = velocityTrackListener;
    }
}
