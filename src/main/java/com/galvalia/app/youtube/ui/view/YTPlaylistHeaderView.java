/*
 * A header for a playlist screen that shows the title, info and artwork, tints its background from
 * the artwork, and offers play, shuffle, download, save-to-library and delete actions. update
 * supplies the YTPlaylist and updateItems supplies its videos, and both redraw through updateUI.
 * update must come first, because updateItems and updateUI dereference mYTPlaylist. Play, shuffle
 * and download return early until a non-empty video list is set. Delete calls the data helper,
 * then on the UI thread dismisses the loading dialog, shows a toast, posts a DeletePlaylistEvent
 * and finishes the host activity.
 */
package com.galvalia.app.youtube.ui.view;


import app.resids.DrawableRes;
import org.greenrobot.eventbus.EventBus;
import com.bumptech.glide.request.target.Target;
import app.resids.LayoutIds2;
import app.resids.StringRes;
import app.resids.ViewIds;

import dialog.LoadingDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTItem;
import com.galvalia.app.youtube.api.model.YTPlaylist;
import com.galvalia.app.youtube.api.request.YTDataHelper;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.app.youtube.event.DeletePlaylistEvent;
import com.galvalia.app.youtube.ui.YTVideoSelectActivity;
import com.galvalia.music.base.util.MusicUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.google.android.gms.common.util.CollectionUtils;
import com.torlabex.download.engine.util.DownloadUtils;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DialogUtils;
import com.dalmelia.lib.uitls.ThreadUtils;

import app.image.AvatarModel;

import toast.ToastUtils;

import org.greenrobot.eventbus.EventBus;

import ytutil.ImageColorHelper;
import ytutil.YTLikeHelper;
import ytutil.YTPlaybackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YTPlaylistHeaderView extends LinearLayout {

    public YTPlaylistHeaderView(Context context) {
        this(context, null);
    }

    public YTPlaylistHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds2.playlistHeader, this);
        bindView(this);

        // Snapshot takes 95% of the screen width with a 16:9 ratio
        ViewGroup.LayoutParams lp = snapshotIV.getLayoutParams();
        // Example: on a 1080-pixel-wide screen the width is 1026, and the height is 1026 * 9 / 16
        // = 577 after integer division.
        lp.width = (int) (ThreadUtils.getScreenWidth(getContext()) * 0.95);
        lp.height = lp.width * 9 / 16;
        snapshotIV.setLayoutParams(lp);
    }

    private void bindView(View root) {
        snapshotIV = root.findViewById(ViewIds.snapshotIV);
        titleTV = root.findViewById(ViewIds.titleTV);
        infoTV = root.findViewById(ViewIds.infoTV);
        mBgIV = root.findViewById(ViewIds.bgIV);
        mColorView = root.findViewById(ViewIds.colorView);
        saveIV = root.findViewById(ViewIds.saveIV);
        // Uses the same id as mDeleteIV, as saveIV does with mSaveIV. Listeners and visibility
        // changes go through the m-prefixed fields.
        deleteIV = root.findViewById(ViewIds.deleteIcon);
        mDownloadIV = root.findViewById(ViewIds.downloadIV);
        mPlayBtn = root.findViewById(ViewIds.playBtn);
        mShuffleBtn = root.findViewById(ViewIds.shuffleBtn);
        mDeleteIV = root.findViewById(ViewIds.deleteIcon);
        mSaveIV = root.findViewById(ViewIds.saveIV);

        mDownloadIV.setOnClickListener(v -> {
            onDownloadClicked();
        });
        mPlayBtn.setOnClickListener(v -> {
            onPlayActionBtnClicked();
        });
        mShuffleBtn.setOnClickListener(v -> {
            onShuffleBtnClicked();
        });
        mDeleteIV.setOnClickListener(v -> {
            onDeleteClicked();
        });
        mSaveIV.setOnClickListener(v -> {
            onSaveActionClicked();
        });
    }

    private void onDownloadClicked() {
        // An unset or empty video list leaves nothing to download.
        if (CollectionUtils.isEmpty(mPlaylistVideos)) {
            return;
        }
        // When the config turns YouTube downloading off, a not-supported screen opens instead of
        // the selection activity.
        if (!Framework.getConfig().isYTBDownloadSupport()) {
            DownloadUtils.openYtNotSupport(getContext());
        } else {
            Intent intent = new Intent(getContext(), YTVideoSelectActivity.class);
            // The cast passes the list as a Serializable extra. It holds only if mPlaylistVideos
            // really is an ArrayList; any other List type throws ClassCastException.
            intent.putExtra("videoList", (ArrayList) mPlaylistVideos);
            getContext().startActivity(intent);
        }
    }

    private void onDeleteClicked() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(StringRes.deletePlaylistTitle);
        builder.setMessage(StringRes.deletePlaylistMessage);
        builder.setNegativeButton(android.R.string.cancel, null);
        // Only the positive button deletes; cancel just closes the dialog.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            doDelete();
        });
        DialogUtils.show(builder);
    }

    private void doDelete() {
        LoadingDialog dialog = new LoadingDialog(getContext());
        dialog.show();
        // Needs mYTPlaylist to be set. Both callbacks move to the UI thread before they touch the
        // dialog or the views.
        YTDataHelper.deletePlaylist(mYTPlaylist.playlistId, new YTReqListener<String>() {
            @Override
            public void onSuccess(String data) {
                ThreadUtils.runOnUiThread(() -> {
                    onDeleteSuccess(dialog);
                });
            }

            @Override
            public void onError(String msg, int code, String extra) {
                ThreadUtils.runOnUiThread(() -> {
                    showDeleteError(dialog);
                });
            }

            private void showDeleteError(LoadingDialog dialog) {
                dialog.dismiss();
                ToastUtils.error(Framework.getContext(), StringRes.deletePlaylistFailed).show();
            }

            private void onDeleteSuccess(LoadingDialog dialog) {
                dialog.dismiss();
                ToastUtils.success(Framework.getContext(), StringRes.deletePlaylistSuccess).show();
                // Posts the deleted playlist on the default EventBus, then finishes the host. The
                // cast requires the view's context to be an Activity.
                EventBus.getDefault().post(new DeletePlaylistEvent(mYTPlaylist));
                ((Activity) getContext()).finish();
            }
        });
    }

    private void onSaveActionClicked() {
        // The selected state mirrors library membership. A selected button removes the playlist
        // and an unselected one adds it, then the state flips to match.
        if (mSaveIV.isSelected()) {
            YTLikeHelper.removeFromLibrary(getContext(), mYTPlaylist);
        } else {
            YTLikeHelper.addToLibrary(getContext(), mYTPlaylist);
        }
        mSaveIV.setSelected(!mSaveIV.isSelected());
    }

    private void onPlayActionBtnClicked() {
        if (CollectionUtils.isEmpty(mPlaylistVideos)) {
            return;
        }
        // Plain play starts with the first video in list order.
        play(mPlaylistVideos, mPlaylistVideos.get(0));
    }

    private void onShuffleBtnClicked() {
        if (CollectionUtils.isEmpty(mPlaylistVideos)) {
            return;
        }
        // Shuffles a copy so that mPlaylistVideos keeps its order for later play or download.
        // Playback starts from the first item of the shuffled copy.
        List<YTItem> items = new ArrayList<>(mPlaylistVideos);
        Collections.shuffle(items);
        play(items, items.get(0));
    }

    private void play(List<YTItem> items, YTItem item) {
        String playlist = null;
        // With no playlist set, a default title string names the play queue.
        if (mYTPlaylist == null) {
            playlist = getContext().getString(StringRes.defaultPlaylistTitle);
        } else {
            playlist = mYTPlaylist.title;
        }
        YTPlaybackHelper.playList(getContext(), playlist, item, items);
    }

    public void update(YTPlaylist playlist) {
        mYTPlaylist = playlist;
        updateUI();
    }

    public void updateItems(List<YTItem> items) {
        mPlaylistVideos = items;
        // The count is filled from the loaded list only when the playlist provided none. For
        // example, 12 items with an empty count set it to "12".
        if (TextUtils.isEmpty(mYTPlaylist.videoCount)) {
            mYTPlaylist.videoCount = String.valueOf(items.size());
        }
        updateUI();
        // The stored song count is updated only for playlists saved to the library, keyed by
        // browseId.
        if (mSaveIV.isSelected()) {
            MusicUtils.updatePlaylistSongCount(mYTPlaylist.browseId, items.size());
        }
    }

    private void updateUI() {
        titleTV.setText(mYTPlaylist.title);
        infoTV.setText(mYTPlaylist.createInfoText());
        mSaveIV.setSelected(YTLikeHelper.isInLibrary(getContext(), mYTPlaylist));
        // Watch-later, liked and self-created playlists hide the save button. Nothing in this view
        // makes it visible again.
        if (mYTPlaylist.isWatchLaterPlaylist() || mYTPlaylist.isLikedPlaylist()
                || mYTPlaylist.isCreatedMySelf) {
            mSaveIV.setVisibility(GONE);
        }

        // The delete button shows only for self-created playlists.
        mDeleteIV.setVisibility(mYTPlaylist.isCreatedMySelf ? VISIBLE : GONE);

        // With no artwork, the snapshot, color view and blurred background keep whatever they
        // already showed.
        if (!TextUtils.isEmpty(mYTPlaylist.artwork)) {
            Glide.with(getContext())
                    .load(new AvatarModel(mYTPlaylist.artwork))
                    .placeholder(DrawableRes.placeholderThumbnail)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its normal handling of the
                            // failure.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Tint the header with the main color of the artwork
                            try {
                                // Only bitmap drawables tint the header. Any other drawable, or
                                // any exception from extraction or blurring, leaves the colors as
                                // they were, and the snapshot still shows.
                                if (resource instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                                    int color = ImageColorHelper.extractMainColor(bitmap);
                                    changeMainColor(color, bitmap);
                                }
                            } catch (Throwable e) {
                            }
                            return false;
                        }
                    })
                    .into(snapshotIV);
        }
    }

    private void changeMainColor(int color, Bitmap bitmap) {
        mColorView.setBackground(new ColorDrawable(color));
        if (bitmap != null) {
            // The background image is the artwork blurred by ImageColorHelper with an argument of
            // 25.
            mBgIV.setImageBitmap(ImageColorHelper.blur(getContext(), bitmap, 25));
        }
    }

    private ImageView snapshotIV;
    private TextView titleTV;
    private TextView infoTV;
    private ImageView mBgIV;
    private View mColorView;
    private View saveIV;
    private View deleteIV;

    private View mDownloadIV;
    private View mPlayBtn;
    private View mShuffleBtn;
    private View mDeleteIV;
    private View mSaveIV;

    private YTPlaylist mYTPlaylist;
    private List<YTItem> mPlaylistVideos;
}
