/*
 * Form for searching lyrics by hand. update fills the cover, track and artist fields from metadata
 * and stores the caller's listener. The action button checks both fields, shows a progress overlay
 * and calls LyricHelper.loadLyric. On either outcome it hides the progress, dismisses the dialog
 * through DialogManager and forwards the result to the stored listener on the UI thread. update
 * must run before a search, because it is the only place the listener is set.
 */
package com.galvalia.music.base.lyrics.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galvalia.music.base.lyrics.Metadata;
import com.galvalia.music.base.lyrics.request.LyricHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.torlabex.download.engine.lyric.Lyric;
import com.torlabex.download.engine.util.ArtworkCacheUtil;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import resources.ViewIds;

import toast.ToastUtils;

import dialog.DialogManager;

/**
 * 关键词搜索
 */
public class SearchInputView extends LinearLayout {
    /**
     * Set only in update; the search callbacks call it directly.
     */
    private LyricHelper.LyricLoadListener mLoadLyricListener;

    private ImageView mCoverIV;
    private EditText mTrackET, mArtistET;
    private ViewGroup mProgressBarVG;
    private View mActionBtn, mCancelBtn;

    public SearchInputView(Context context) {
        this(context, null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.searchInputView, this);
        bindView(this);
    }

    private void bindView(View v) {
        mCoverIV = v.findViewById(ViewIds.coverIV);
        mTrackET = v.findViewById(ViewIds.trackET);
        mArtistET = v.findViewById(ViewIds.artistET);
        mProgressBarVG = v.findViewById(ViewIds.progressBarVG);
        mActionBtn = v.findViewById(ViewIds.actionBtn);
        mCancelBtn = v.findViewById(ViewIds.cancelBtn);

        mActionBtn.setOnClickListener(v1 -> onActionBtnClicked());
        mCancelBtn.setOnClickListener(v1 -> onCloseBtnClicked());
    }

    private void dismiss() {
        DialogManager.getInstance().dismiss();
    }

    private void dismissLoading() {
        mProgressBarVG.setVisibility(GONE);
    }

    /**
     * The cover is looked up in the artwork cache by track and artist, not taken from the
     * metadata's own cover path.
     */
    private String getCoverFilePath(Metadata metadata) {
        return ArtworkCacheUtil.getArtworkPath(metadata.track, metadata.artist);
    }

    private void onActionBtnClicked() {
        String searchTrack = mTrackET.getEditableText().toString();
        String searchArtist = mArtistET.getEditableText().toString();
        // Both fields are required; if either is empty, a toast shows and no request is sent.
        // Whitespace-only text passes this check.
        if (TextUtils.isEmpty(searchTrack) || TextUtils.isEmpty(searchArtist)) {
            ToastUtils.makeText(Framework.getContext(), StringIds.searchInfoRequired).show();
            return;
        }

        showLoading();
        // The Metadata constructor takes artist first, then track.
        LyricHelper.loadLyric(new Metadata(searchArtist, searchTrack), new LyricHelper.LyricLoadListener() {
            @Override
            public void onLoadSuccess(String searchKey, String lyricSource, Lyric lyric) {
                // An invalid lyric goes down the failure path, so the caller sees a single outcome
                // per search.
                if (!lyric.isValid()) {
                    onLoadFailed(searchKey, lyricSource);
                    return;
                }

                // Results may arrive off the main thread, so view work is posted to the UI thread.
                // The order is: hide progress, close the dialog, then notify the caller.
                ThreadUtils.runOnUiThread(() -> {
                    dismissLoading();
                    dismiss();
                    mLoadLyricListener.onLoadSuccess(searchKey, lyricSource, lyric);
                });
            }

            @Override
            public void onLoadFailed(String searchKey, String lyricSource) {
                ThreadUtils.runOnUiThread(() -> {
                    dismissLoading();
                    dismiss();
                    mLoadLyricListener.onLoadFailed(searchKey, lyricSource);
                });
            }
        });
    }

    private void onCloseBtnClicked() {
        dismiss();
    }

    private void showLoading() {
        mProgressBarVG.setVisibility(VISIBLE);
    }

    public void update(Metadata metadata, LyricHelper.LyricLoadListener listener) {
        mLoadLyricListener = listener;

        String coverPath = getCoverFilePath(metadata);
        // The cover is drawn with 16 px rounded corners; the default cover shows while it loads.
        Glide.with(this).load(coverPath)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(16)))
                .placeholder(DrawableIds.defaultCover)
                .into(mCoverIV);

        mTrackET.setText(metadata.track);
        mArtistET.setText(metadata.artist);
    }
}
