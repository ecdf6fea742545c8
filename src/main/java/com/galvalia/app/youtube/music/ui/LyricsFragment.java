/*
 * Shows the lyrics screen and colors it from the current track's cover. Once the view exists, it
 * binds the child views and turns every tap on the lyric view into a ClickLyrics event on the
 * default EventBus. It then reads fake mode from the arguments and pulls the main color and cover
 * bitmap from the parent tab's provider. The same coloring path runs again whenever a caller
 * passes a new color and cover through updateColor.
 */
package com.galvalia.app.youtube.music.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.galvalia.app.youtube.music.event.ClickLyrics;
import com.galvalia.music.base.lyrics.view.LrcView;
import com.galvalia.music.base.ui.view.LyricPlayView;
import com.galvalia.music.base.util.MusicUtils;
import com.dalmelia.lib.uitls.DrawableUtils;

import org.greenrobot.eventbus.EventBus;

import app.base.LazyLoadFragment;

import ytmusic.R;

public class LyricsFragment extends LazyLoadFragment {

    private ImageView coverView;
    private View colorView;
    private LyricPlayView lyricView;
    private View gradientView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lyrics_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        lyricView.setOnTapListener((lrcView, x, y) -> onLyricsTap(lrcView, x, y));
        // getArguments() must be non-null here, so the fragment has to be created with an
        // arguments Bundle; a missing "isFakeMode" key means false.
        lyricView.setFakeMode(getArguments().getBoolean("isFakeMode", false));
        refreshLyrics();
    }

    private void bindViews(View view) {
        lyricView = view.findViewById(R.id.lyric_play_view);
        coverView = view.findViewById(R.id.screen_cover_view);
        colorView = view.findViewById(R.id.screen_bg_view);
        gradientView = view.findViewById(R.id.gradient_view);
    }

    /**
     * The lrc view and the tap coordinates are ignored, so any tap posts the same event.
     * MusicPlayerFragment in this package subscribes to it and dismisses its panel.
     */
    private static void onLyricsTap(LrcView lrc, float x, float y) {
        EventBus.getDefault().post(new ClickLyrics());
    }

    /**
     * Returns null when the parent is not a YTMMiddleTabFragment, or when there is no parent
     * fragment; refreshLyrics then skips coloring.
     */
    private YTMMiddleTabFragment.MediaInfoProvider getTabCallback() {
        Fragment f = getParentFragment();
        if (f instanceof YTMMiddleTabFragment) {
            return ((YTMMiddleTabFragment) f).getMediaInfoProvider();
        }
        return null;
    }

    private void refreshLyrics() {
        YTMMiddleTabFragment.MediaInfoProvider callback = getTabCallback();
        if (callback != null) {
            applyColor(callback.getMainColor(), callback.getCoverBitmap());
        }
        // onResume on the lyric view runs whether or not a color provider was found.
        if (lyricView != null) {
            lyricView.onResume();
        }
    }

    private void applyColor(int mainColor, Bitmap coverBitmap) {
        // Nothing is applied without a cover bitmap, so a main color that arrives with a null
        // bitmap is dropped entirely.
        if (lyricView != null && coverBitmap != null) {
            lyricView.setMainColor(mainColor, coverBitmap);
            // The blurred bitmap comes back through the callback, which places it in coverView
            // behind the lyrics.
            MusicUtils.blurBitmap(getContext(), coverBitmap, 25, (bm) -> setCoverImage(bm));
            // A main color of 0 falls back to the player_background resource color for the solid
            // layer. The gradient below still receives the raw value.
            colorView.setBackground(new ColorDrawable(mainColor == 0 ? getResources().getColor(R.color.player_background) : mainColor));
            gradientView.setBackground(DrawableUtils.createGradient(mainColor, 1, 48));
        }
    }

    /**
     * Public entry for pushing a new color and cover later. It takes the same path, including the
     * null-bitmap skip.
     */
    public void updateColor(int mainColor, Bitmap coverBitmap) {
        applyColor(mainColor, coverBitmap);
    }

    private void setCoverImage(Bitmap bm) {
        coverView.setImageBitmap(bm);
    }
}
