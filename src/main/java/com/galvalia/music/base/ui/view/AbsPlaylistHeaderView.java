/*
 * Base header for playlist screens, which subclasses extend through hooks. onResourceReady
 * receives each artwork drawable that Glide loads through mRequestListener. onLibraryChanged runs
 * whenever the local music-cache-changed broadcast arrives. getArtworkUrl returns null unless it
 * is overridden. When a MainColorChangedListener is set, bitmap artwork is also passed through
 * PaletteUtils and the resulting colour is sent to that listener. filterLibraryItems turns a song
 * list into MusicItemInfo entries for the songs whose ISRC is held in IsrcCache.
 */
package com.galvalia.music.base.ui.view;

import com.bumptech.glide.request.target.Target;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galvalia.music.base.util.IsrcCache;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.PaletteUtils;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.TSongInfo;
import com.torlabex.whatsapp.sticker.base.Framework;

import java.util.ArrayList;
import java.util.List;

public class AbsPlaylistHeaderView extends RelativeLayout {
    private MusicCacheChangedReceiver mMusicCacheChangedReceiver;
    /**
     * Both callbacks return false, which lets Glide go on to set the resource on its target, or
     * handle the failure itself.
     */
    protected RequestListener mRequestListener = new RequestListener<Drawable>() {
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            AbsPlaylistHeaderView.this.onResourceReady(resource);

            if (mOnMainColorChangedListener != null) {
                // Only BitmapDrawable artwork produces a colour. Other drawables still reach the
                // onResourceReady hook, but the colour listener is not called.
                if (resource instanceof BitmapDrawable) {
                    if (mOnMainColorChangedListener != null) {
                        // Any error from palette extraction or from the listener is caught and
                        // dropped, so the image load itself is not affected.
                        try {
                            Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                            int color = PaletteUtils.getSecondaryColor(bitmap);
                            mOnMainColorChangedListener.onMainColorChanged(color, bitmap);
                        } catch (Throwable ignored) {
                        }
                    }
                }
            }
            return false;
        }
    };
    /**
     * Empty by default; subclasses override it to react to the loaded artwork.
     */
    public void onResourceReady(Drawable resource) {

    }
    protected MainColorChangedListener mOnMainColorChangedListener;

    public interface MainColorChangedListener {
        void onMainColorChanged(int mainColor, Bitmap bitmap);
    }

    public AbsPlaylistHeaderView(Context context) {
        this(context, null);
    }

    public AbsPlaylistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null or empty input gives an empty list, never null, and matching songs keep their order.
     * For example, three songs where only the second one's ISRC is cached give a one-element list.
     */
    protected List<MusicItemInfo> filterLibraryItems(List<TSongInfo> songs) {
        List<MusicItemInfo> res = new ArrayList();
        if (!CollectionUtils.isEmpty(songs)) {
            for (TSongInfo item : songs) {
                if (IsrcCache.containsIsrc(item.isrc)) {
                    res.add(MusicUtils.toMusicItemInfo(item));
                }
            }
        }
        return res;
    }

    public String getArtworkUrl() {
        return null;
    }

    protected void onLibraryChanged() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is made on each attach and dropped on detach, so each attach/detach pair
        // registers and unregisters the same instance.
        mMusicCacheChangedReceiver = new MusicCacheChangedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.torlabex.action.music.cache.changed");
        LocalBroadcastManager.getInstance(Framework.getContext()).registerReceiver(mMusicCacheChangedReceiver, intentFilter);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Register and unregister both use Framework.getContext(), so they reach the same
        // LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(Framework.getContext()).unregisterReceiver(mMusicCacheChangedReceiver);
        mMusicCacheChangedReceiver = null;
    }

    public void setOnMainColorChangedListener(MainColorChangedListener onMainColorChangedListener) {
        this.mOnMainColorChangedListener = onMainColorChangedListener;
    }

    private class MusicCacheChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            onLibraryChanged();
        }
    }
}
