/*
 * Panel for shifting timed lyrics in 0.5-second steps, saving the shift, and switching translation
 * on or off. Advance and delay change mAdjustedTime and report it live to the
 * OnLyricAdjustListener. Confirm writes the shift into the lyric's line times, stores the lyric
 * and broadcasts it. The LyricMetadataProvider supplies the metadata and lyric these actions work
 * on. Most paths end in onDismiss, which resets the offset to zero.
 */
package com.galvalia.music.base.lyrics.view;

import app.dialog2.LyricTranslateDialog;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricTranslateHelper;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.whatsapp.sticker.base.Framework;

import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

/**
 * Works only after setOnLyricAdjustListener has supplied a provider, because the translate and
 * save paths read the lyric and metadata from it.
 */
public class AdjustLyricView extends LinearLayout {

    public interface OnLyricAdjustListener {
        void onAdjusted(long adjustedTime);

        void onDismiss();
    }

    /**
     * Milliseconds added or removed per tap on advance or delay.
     */
    private static final long ADJUST_VALUE = 500;
    private TextView mAdjustTimeTV;
    private View mDelayTV;
    private View mAdvanceTV;
    private TextView adjustInfoTV;
    private View translateTV;
    private View mRestoreIV;
    private View mConfirmIV;
    private View mTranslateIV;

    /**
     * Pending offset in milliseconds: positive means advance, negative means delay. It returns to
     * 0 on confirm and on dismiss.
     */
    private long mAdjustedTime;
    private OnLyricAdjustListener mOnLyricAdjustListener;

    public interface LyricMetadataProvider {
        Metadata getMetadata();

        Lyric getLyric();
    }

    private LyricMetadataProvider mLyricMetadataProvider;

    public AdjustLyricView(Context context) {
        this(context, null);
    }

    public AdjustLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(LayoutIds.adjustLyricLayout, this);
        bindView(this);
    }

    private void bindView(View root) {
        mAdjustTimeTV = root.findViewById(ViewIds.adjustTimeTV);
        adjustInfoTV = root.findViewById(ViewIds.adjustInfoTV);
        translateTV = root.findViewById(ViewIds.translateTV);
        mAdvanceTV = root.findViewById(ViewIds.advanceTV);
        mDelayTV = root.findViewById(ViewIds.delayTV);
        mRestoreIV = root.findViewById(ViewIds.restoreIV);
        mConfirmIV = root.findViewById(ViewIds.confirmIV);
        // Looked up with the same id as translateTV, so the click handler and the selected-state
        // checks act on one view.
        mTranslateIV = root.findViewById(ViewIds.translateTV);

        mAdvanceTV.setOnClickListener((v) -> onAdvanceClicked());
        mDelayTV.setOnClickListener((v) -> onDelayClicked());
        mRestoreIV.setOnClickListener((v) -> onRestoreTimeClicked());
        mConfirmIV.setOnClickListener((v) -> onConfirmClicked());
        mTranslateIV.setOnClickListener((v) -> onTranslateClicked());
    }

    /**
     * Shows seconds to one decimal, e.g. 1500 ms gives round(1.5 * 10) / 10 = 1.5, and -1500 ms
     * gives -1.5.
     */
    private String formatAdjustTime() {
        String value = String.valueOf(Math.round((mAdjustedTime * 1.0 / 1000) * 10) / 10.0f);
        return getResources().getString(StringIds.adjustTimeFormat, value);
    }

    private boolean hasTranslated() {
        if (mLyricMetadataProvider != null && mLyricMetadataProvider.getMetadata() != null) {
            return LyricTranslateHelper.isTranslated(mLyricMetadataProvider.getMetadata());
        }
        return false;
    }

    /**
     * Limited to this app's package; listeners receive the metadata together with the lyric whose
     * times were already shifted.
     */
    private void notifyLyricUpdated(Lyric lyric) {
        Intent intent = new Intent();
        intent.setAction("com.torlabex.action.lyric.updated");
        intent.putExtra("metadata", mLyricMetadataProvider.getMetadata());
        intent.putExtra("lyric", lyric);
        intent.setPackage(getContext().getPackageName());
        getContext().sendBroadcast(intent);
    }

    /**
     * The label always updates, but the info text and the live callback update only when a
     * listener is set.
     */
    private void onAdvanceClicked() {
        mAdjustedTime += ADJUST_VALUE;
        mAdjustTimeTV.setText(formatAdjustTime());

        if (mOnLyricAdjustListener != null) {
            updateAdjustInfo();
            mOnLyricAdjustListener.onAdjusted(mAdjustedTime);
        }
    }

    /**
     * With no provider or no lyric, the panel just dismisses. A lyric without timed lines returns
     * without dismissing. Otherwise each line time has the offset subtracted, e.g. a +1000 advance
     * moves a line at 5000 ms to 4000 ms, before the lyric is saved. The translation lines are
     * then offset by the same amount.
     */
    private void onConfirmClicked() {
        if (mLyricMetadataProvider == null || mLyricMetadataProvider.getLyric() == null) {
            onDismiss();
            return;
        }

        Lyric lyric = mLyricMetadataProvider.getLyric();
        Metadata metadata = mLyricMetadataProvider.getMetadata();
        if (CollectionUtils.isEmpty(lyric.lrcLineList)) {
            return;
        }

        for (Lyric.Line line : lyric.lrcLineList) {
            line.time -= mAdjustedTime;
        }
        LyricHelper.putLyric(metadata.track, metadata.artist, lyric);
        LyricTranslateHelper.offsetLineTimes(lyric, mAdjustedTime);
        ToastUtils.makeText(Framework.getContext(), StringIds.lyricSavedToast).show();

        // The offset is now part of the saved times, so the live offset is cleared and the
        // listener gets 0 to avoid shifting the lyric twice.
        mAdjustedTime = 0;
        if (mOnLyricAdjustListener != null) {
            mOnLyricAdjustListener.onAdjusted(0);
        }

        notifyLyricUpdated(lyric);

        onDismiss();
    }

    private void onDelayClicked() {
        mAdjustedTime -= ADJUST_VALUE;
        mAdjustTimeTV.setText(formatAdjustTime());

        if (mOnLyricAdjustListener != null) {
            updateAdjustInfo();
            mOnLyricAdjustListener.onAdjusted(mAdjustedTime);
        }
    }

    /**
     * Discards the pending offset, because onDismiss sets it to 0 and tells the listener.
     */
    private void onRestoreTimeClicked() {
        onDismiss();
    }

    /**
     * When translation is selected, it is switched off. Otherwise it is switched on if a
     * translation file already exists for the lyric body, or else the translate dialog opens.
     * Every path dismisses the panel.
     */
    private void onTranslateClicked() {
        if (translateTV.isSelected()) {
            translateTV.setSelected(false);
            onDismiss();
            LyricTranslateHelper.setTranslated(mLyricMetadataProvider.getMetadata(), false);
        } else {
            Lyric lyric = mLyricMetadataProvider.getLyric();
            if (lyric != null && LyricTranslateHelper.hasTranslationFile(lyric.lineBody)) {
                LyricTranslateHelper.setTranslated(mLyricMetadataProvider.getMetadata(), true);
                onDismiss();
            } else {
                LyricTranslateDialog dialog = new LyricTranslateDialog(getContext(), mLyricMetadataProvider);
                dialog.show();
                onDismiss();
            }
        }
    }

    /**
     * Zero shows the no-adjust text. Otherwise the absolute value in seconds, e.g. -500 ms shown
     * as 0.5, fills either the advance or the delay HTML string depending on the sign.
     */
    private void updateAdjustInfo() {
        if (mAdjustedTime == 0) {
            adjustInfoTV.setText(StringIds.noAdjustInfo);
        } else {
            String value = String.valueOf(Math.round(Math.abs(mAdjustedTime) * 1.0 / 1000 * 10) / 10.0f);
            String infoHtml = getContext().getString(mAdjustedTime > 0 ? StringIds.advanceInfo : StringIds.delayInfo, value);
            adjustInfoTV.setText(Html.fromHtml(infoHtml));
        }
    }

    /**
     * Resets the offset and its label and notifies the listener; the view's own visibility is not
     * changed here.
     */
    public void onDismiss() {
        mAdjustedTime = 0;
        mAdjustTimeTV.setText(formatAdjustTime());
        if (mOnLyricAdjustListener != null) {
            mOnLyricAdjustListener.onDismiss();
        }
    }

    public void setOnLyricAdjustListener(OnLyricAdjustListener listener, LyricMetadataProvider provider) {
        mOnLyricAdjustListener = listener;
        mLyricMetadataProvider = provider;
    }

    /**
     * Refreshes the translate selection from the stored translated flag and redraws the offset
     * text, which reads 0 after any earlier dismiss or confirm.
     */
    public void show() {
        setVisibility(VISIBLE);

        translateTV.setSelected(hasTranslated());
        mAdjustTimeTV.setText(formatAdjustTime());
        updateAdjustInfo();
    }
}
