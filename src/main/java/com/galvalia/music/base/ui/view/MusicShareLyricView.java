/*
 * Renders a shareable card with a track's title, artist, cover and chosen lyric lines, and lets
 * the user cycle its colour style or copy the share text. attachShareInfo fills the views and
 * builds the style list. change2Style and getNextStyleIndex then read that list along with the
 * shared mCurrentStyleIndex, so attachShareInfo must run before any tap on the card or tap text.
 * getShareBitmap draws the laid-out share area into an image, and an OnStyleChangedListener hears
 * each style switch.
 */
package com.galvalia.music.base.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.Metadata;
import com.bumptech.glide.Glide;
import com.lihang.ShadowLayout;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.resources.AnimationIds;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import toast.ToastUtils;

public class MusicShareLyricView extends LinearLayout {

    /**
     * Index into mStyleInfoList of the style now shown; it is reset to 0 whenever the list is
     * rebuilt.
     */
    private int mCurrentStyleIndex = 0;
    private OnStyleChangedListener mOnStyleChangedListener;
    /**
     * Text the copy button puts on the clipboard; attachShareInfo sets it, and it is null before
     * that.
     */
    private String mShareText;
    private List<StyleInfo> mStyleInfoList = new ArrayList<>();

    private TextView mTrackNameTV, mArtistNameTV, mLyricContentTV, mBrandTV, mTapTV, mTapCopyTV;
    private ImageView mCoverIV, mCopyIV;
    private View mShareContentView, mCopyVG;
    private ShadowLayout mCardView;

    public MusicShareLyricView(Context context) {
        this(context, null);
    }

    public MusicShareLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.musicShareLyricView, this);
        bindView(this);
    }

    private void bindView(View parent) {
        mTrackNameTV = parent.findViewById(ViewIds.trackNameTV);
        mArtistNameTV = parent.findViewById(ViewIds.artistNameTV);
        mLyricContentTV = parent.findViewById(ViewIds.lyricContentTV);
        mCoverIV = parent.findViewById(ViewIds.coverIV);
        mCardView = parent.findViewById(ViewIds.cardView);
        mBrandTV = parent.findViewById(ViewIds.brandTV);
        mTapTV = parent.findViewById(ViewIds.tapTV);
        mTapCopyTV = parent.findViewById(ViewIds.tapCopyTV);
        mCopyIV = parent.findViewById(ViewIds.copyIV);
        mShareContentView = parent.findViewById(ViewIds.shareContentView);
        mCopyVG = parent.findViewById(ViewIds.copyVG);

        mCopyVG.setOnClickListener(v -> onCopyLinkClicked());
        mCardView.setOnClickListener(v -> onChangedStyleClicked());
        mTapTV.setOnClickListener(v -> onChangedStyleClicked());
    }

    /**
     * Applies the style's background and text colour to every text view and picks the copy icon.
     * The listener is called before mCurrentStyleIndex changes, so it gets the old style as
     * fromStyle; moving the assignment up would pass the same style twice.
     */
    private void change2Style(int index) {
        StyleInfo styleInfo = mStyleInfoList.get(index);
        mCardView.setLayoutBackground(styleInfo.backgroundColor);
        mLyricContentTV.setTextColor(styleInfo.textColor);
        mTrackNameTV.setTextColor(styleInfo.textColor);
        mArtistNameTV.setTextColor(styleInfo.textColor);
        mBrandTV.setTextColor(styleInfo.textColor);
        mTapTV.setTextColor(styleInfo.textColor);
        mTapCopyTV.setTextColor(styleInfo.textColor);
        mCopyIV.setImageResource(styleInfo.useDarkIcon ? DrawableIds.copyIconDark : DrawableIds.copyIconLight);
        if (mOnStyleChangedListener != null) {
            mOnStyleChangedListener.onStyleChanged(mStyleInfoList.get(mCurrentStyleIndex), styleInfo);
        }
        mCurrentStyleIndex = index;
    }

    /**
     * Wraps around the list: with three styles, index 2 gives 3, which equals the size, so 0 is
     * returned. With an empty list it returns 1, which change2Style cannot look up.
     */
    private int getNextStyleIndex() {
        int nextStyleIndex = mCurrentStyleIndex + 1;
        if (nextStyleIndex == mStyleInfoList.size()) {
            return 0;
        }
        return nextStyleIndex;
    }

    /**
     * Rebuilds exactly three styles: the first from the caller's colours, then two fixed ones from
     * colour resources. Only the third uses dark text and the dark copy icon.
     */
    private void initStyleInfo(int strokeColor, int bgColor) {
        mStyleInfoList.clear();
        mCurrentStyleIndex = 0;

        StyleInfo styleInfo = new StyleInfo();
        styleInfo.strokeColor = strokeColor;
        styleInfo.backgroundColor = bgColor;
        styleInfo.textColor = getContext().getColor(ColorRes.shareTextLight);
        mStyleInfoList.add(styleInfo);

        styleInfo = new StyleInfo();
        styleInfo.strokeColor = getContext().getColor(ColorRes.styleTwoStroke);
        styleInfo.backgroundColor = getContext().getColor(ColorRes.styleTwoBackground);
        styleInfo.textColor = getContext().getColor(ColorRes.shareTextLight);
        mStyleInfoList.add(styleInfo);

        styleInfo = new StyleInfo();
        styleInfo.strokeColor = getContext().getColor(ColorRes.styleThreeStroke);
        styleInfo.backgroundColor = getContext().getColor(ColorRes.styleThreeBackground);
        styleInfo.textColor = getContext().getColor(ColorRes.shareTextDark);
        styleInfo.useDarkIcon = true;
        mStyleInfoList.add(styleInfo);
    }

    private void onChangedStyleClicked() {
        change2Style(getNextStyleIndex());
        mCardView.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimationIds.animCardEnter));
    }

    private void onCopyLinkClicked() {
        ClipboardHelper.getInstance(getContext()).copy(getResources().getString(StringIds.clipLabel), mShareText);
        ToastUtils.makeText(Framework.getContext(), StringIds.copiedToast).show();
    }

    /**
     * Fills the card and resets styling to a first style built from strokeColor and bgColor.
     * showLines is sorted in place, so the caller's list order changes and its elements must be
     * comparable. It must also be non-empty, because an empty buffer makes substring(0, -1) throw.
     */
    public void attachShareInfo(Metadata metadata, List<Lyric.Line> showLines, int strokeColor, int bgColor, String shareText) {
        mShareText = shareText;
        mTrackNameTV.setText(metadata.track);
        mArtistNameTV.setText(metadata.artist);
        mBrandTV.setText(getContext().getString(StringIds.shareBrandFormat, ThreadUtils.getAppName(getContext())));
        Glide.with(getContext()).load(metadata.getCoverFilePath())
                .placeholder(DrawableIds.defaultCover)
                .into(mCoverIV);

        // Join the sorted lines and drop the trailing newline
        StringBuffer selectedTextBuffer = new StringBuffer();
        Collections.sort(showLines);
        for (Lyric.Line line : showLines) {
            selectedTextBuffer.append(line.lrcContent + "\n");
        }
        // Example: lines "a" and "b" build "a\nb\n" of length 4, and substring(0, 3) keeps "a\nb".
        mLyricContentTV.setText(selectedTextBuffer.substring(0, selectedTextBuffer.length() - 1));

        initStyleInfo(strokeColor, bgColor);
        // Sets the first style's background directly, so no listener call is made.
        mCardView.setLayoutBackground(bgColor);
    }

    /**
     * Captures the share area at its current size, so the view must already be laid out; a zero
     * width or height makes Bitmap.createBitmap throw.
     */
    public Bitmap getShareBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(mShareContentView.getWidth(), mShareContentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mShareContentView.draw(canvas);
        return bitmap;
    }

    /**
     * Returns to the first style through change2Style, so the listener still hears the switch from
     * the current style.
     */
    public void resetStyle() {
        change2Style(0);
    }

    public void setOnStyleChangedListener(OnStyleChangedListener onStyleChangedListener) {
        mOnStyleChangedListener = onStyleChangedListener;
    }

    public interface OnStyleChangedListener {
        void onStyleChanged(StyleInfo fromStyle, StyleInfo toStyle);
    }

    public static class StyleInfo {
        public int strokeColor;
        public int backgroundColor;
        public int textColor;
        public boolean useDarkIcon;
    }

}
