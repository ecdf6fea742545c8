/*
 * Builds a shareable card with a track's name, artist, cover and app brand line, and can render
 * its content view into a bitmap. attachShareInfo must be called first: it stores the share text,
 * fills the views and builds three styles, the first from the caller's accent and background
 * colors and the other two from color resources. Tapping the card or the tap label moves to the
 * next style, wrapping to the first, notifies the listener and animates the card. Tapping the copy
 * group puts the share text on the clipboard and shows a toast.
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
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ClipboardHelper;
import com.dalmelia.lib.uitls.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import resources.AnimIds;
import app.resources.ColorRes;
import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

public class MusicShareCardView extends LinearLayout {
    public interface ShareCardStyleListener {
        public void onStyleChanged(ShareCardStyle fromStyle, ShareCardStyle toStyle);
    }

    /**
     * Colors hold resolved color ints, not resource ids, because they go straight to setTextColor
     * and setLayoutBackground. accentColor is only stored and passed to the listener, and
     * useDarkIcon picks the copy icon.
     */
    public static class ShareCardStyle {
        public int accentColor;
        public int textColor;
        public int backgroundColor;
        public boolean useDarkIcon;
    }

    public MusicShareCardView(Context context) {
        this(context, null);
    }

    public MusicShareCardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.shareCard, this);
        bindView(this);
    }

    private TextView mTrackNameTV;
    private TextView mArtistNameTV;
    private ImageView mCoverIV;

    private ShadowLayout mCardView;
    private TextView mBrandTV;
    private TextView mTapTV;
    private TextView mTapCopyTV;
    private ImageView mCopyIV;

    private View mCopyVG;
    private View mShareContentView;

    private String mShareText;
    /**
     * Index into mStyleInfoList of the style being shown; initStyleInfo resets it to 0.
     */
    private int mCurrentStyleIndex = 0;
    private ShareCardStyleListener mOnStyleChangedListener;
    /**
     * Empty until attachShareInfo runs; change2Style reads it with get, so on an empty list it
     * throws IndexOutOfBoundsException, which is why taps and resetStyle need attachShareInfo
     * first.
     */
    private List<ShareCardStyle> mStyleInfoList = new ArrayList<>();

    private void bindView(View v) {
        mTrackNameTV = v.findViewById(ViewIds.trackNameTV);
        mArtistNameTV = v.findViewById(ViewIds.artistNameTV);
        mCoverIV = v.findViewById(ViewIds.coverIV);
        mCardView = v.findViewById(ViewIds.cardView);
        mBrandTV = v.findViewById(ViewIds.brandTV);

        mTapTV = v.findViewById(ViewIds.tapTV);
        mTapCopyTV = v.findViewById(ViewIds.tapCopyTV);
        mCopyIV = v.findViewById(ViewIds.copyIV);

        mShareContentView = v.findViewById(ViewIds.shareContentView);
        mCopyVG = v.findViewById(ViewIds.copyVG);
        mCopyVG.setOnClickListener(view -> onCopyLinkClicked());
        mCardView.setOnClickListener(view -> onChangedStyleClicked());
        mTapTV.setOnClickListener(view -> onChangedStyleClicked());
    }

    /**
     * The listener receives the old style, read through mCurrentStyleIndex, before the index is
     * updated, so the assignment has to stay after the callback. Passing the current index gives
     * the same style as both from and to.
     */
    private void change2Style(int styleIndex) {
        ShareCardStyle newStyle = mStyleInfoList.get(styleIndex);
        mCardView.setLayoutBackground(newStyle.backgroundColor);

        mTrackNameTV.setTextColor(newStyle.textColor);
        mArtistNameTV.setTextColor(newStyle.textColor);
        mBrandTV.setTextColor(newStyle.textColor);
        mTapTV.setTextColor(newStyle.textColor);
        mTapCopyTV.setTextColor(newStyle.textColor);
        mCopyIV.setImageResource(newStyle.useDarkIcon ? DrawableIds.copyIconDark : DrawableIds.copyIconLight);

        if (mOnStyleChangedListener != null) {
            mOnStyleChangedListener.onStyleChanged(mStyleInfoList.get(mCurrentStyleIndex), newStyle);
        }
        mCurrentStyleIndex = styleIndex;
    }

    /**
     * With three styles the order is 0 to 1, 1 to 2, and 2 back to 0.
     */
    private int getNextStyleIndex() {
        int nextStyleIndex = mCurrentStyleIndex + 1;
        if (nextStyleIndex == mStyleInfoList.size()) {
            nextStyleIndex = 0;
        }
        return nextStyleIndex;
    }

    /**
     * Only the first style uses the caller's colors; the first two share the default text color
     * and the light copy icon, and the third uses its own text color with the dark icon.
     */
    private void initStyleInfo(int accentColor, int backgroundColor) {
        mStyleInfoList.clear();
        mCurrentStyleIndex = 0;

        ShareCardStyle style = new ShareCardStyle();
        style.accentColor = accentColor;
        style.backgroundColor = backgroundColor;
        style.textColor = getContext().getColor(ColorRes.textColorDefault);
        mStyleInfoList.add(style);

        style = new ShareCardStyle();
        style.accentColor = getContext().getColor(ColorRes.accentColor2);
        style.backgroundColor = getContext().getColor(ColorRes.backgroundColor2);
        style.textColor = getContext().getColor(ColorRes.textColorDefault);
        mStyleInfoList.add(style);

        style = new ShareCardStyle();
        style.accentColor = getContext().getColor(ColorRes.accentColor3);
        style.backgroundColor = getContext().getColor(ColorRes.backgroundColor3);
        style.textColor = getContext().getColor(ColorRes.textColor3);
        style.useDarkIcon = true;
        mStyleInfoList.add(style);
    }

    private void onChangedStyleClicked() {
        change2Style(getNextStyleIndex());
        mCardView.startAnimation(AnimationUtils.loadAnimation(getContext(), AnimIds.cardAnimation));
    }

    private void onCopyLinkClicked() {
        String label = getResources().getString(StringIds.copyLabel);
        ClipboardHelper.getInstance(getContext()).copy(label, mShareText);
        ToastUtils.makeText(Framework.getContext(), StringIds.copiedToast).show();
    }

    public void attachShareInfo(Metadata metaInfo, int accentColor, int backgroundColor, String shareText) {
        mShareText = shareText;

        mTrackNameTV.setText(metaInfo.track);
        mArtistNameTV.setText(metaInfo.artist);
        mBrandTV.setText(getContext().getString(StringIds.brandFormat, ThreadUtils.getAppName(getContext())));
        Glide.with(getContext()).load(metaInfo.getCoverFilePath()).placeholder(DrawableIds.coverPlaceholder).into(mCoverIV);

        initStyleInfo(accentColor, backgroundColor);
        // The background is set directly rather than through change2Style, so attaching does not
        // notify the listener.
        mCardView.setLayoutBackground(backgroundColor);
    }

    public Bitmap getShareBitmap() {
        // Uses the content view's current laid-out size; before layout the width or height is 0
        // and createBitmap throws IllegalArgumentException. ARGB_8888 takes 4 bytes per pixel, so
        // 1080 by 1350 needs 5,832,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(mShareContentView.getWidth(), mShareContentView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mShareContentView.draw(canvas);
        return bitmap;
    }

    public void resetStyle() {
        // Returns to the caller-colored first style and notifies the listener as for any other
        // change.
        change2Style(0);
    }

    public void setOnStyleChangedListener(ShareCardStyleListener listener) {
        this.mOnStyleChangedListener = listener;
    }
}
