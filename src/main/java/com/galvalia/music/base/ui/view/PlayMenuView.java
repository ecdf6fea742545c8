/*
 * Slide-in action menu for the track being played. `show` binds an item, a main color and a cover
 * bitmap through `updateUI`, which works out which rows are visible from item flags and app config
 * and then animates the menu in. `dismiss` animates it out, hides it and stops the sleep-timer
 * countdown. Each row's click handler opens a dialog, an activity or a navigation target using the
 * bound item. Once `YTMRequest.fetchSongItem` has returned, handlers also use the song details it
 * stored in `mYtmSongItem`. `show` or `updateUI` must run before any row is clicked, because most
 * handlers read `mMusicItemInfo` directly.
 */
package com.galvalia.music.base.ui.view;

import app.dialog2.PlayInfoDialog;
import app.dialog2.PlaySpeedDialog;
import app.dialog2.PlaylistPickerDialog;
import app.dialog2.SleepTimerDialog2;

import tips.TipDialog;

import api.ApiUrls;

import api.ArtistApi;

import anim.AnimationEndListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvalia.app.youtube.api.model.YTMApiParams;
import com.galvalia.app.youtube.api.model.YTMPlaylist;
import com.galvalia.app.youtube.api.model.YTMSongItem;
import com.galvalia.app.youtube.api.request.YTMRequest;
import com.galvalia.app.youtube.api.request.YTReqListener;
import com.galvalia.music.base.queue.ArtistRadioQueueSource;
import com.galvalia.music.base.ui.DrivingPlayActivity;
import com.galvalia.music.base.ui.EditMusicInfoActivity;
import com.galvalia.music.base.util.MusicLinkHelper;
import com.galvalia.music.base.util.MusicPlayHelper;
import com.galvalia.music.base.util.MusicNavigator;
import com.galvalia.music.base.util.MusicUtils;
import com.galvalia.music.base.util.MusicDownloadHelper;
import com.galvalia.music.base.util.SleepTimer;
import com.galvalia.ringtone.ui.AudioCropActivity;
import com.bullhead.equalizer.EqualizerActivity;
import com.torlabex.download.engine.db.ArtistInfo;
import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.db.MusicDbHelper;
import com.torlabex.download.engine.db.PlayListInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.download.engine.player.queue.PlayQueueManager;
import com.torlabex.download.engine.util.ThumbnailLoader;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.torlabex.whatsapp.sticker.util.ActivityUtils;
import com.torlabex.whatsapp.sticker.util.ActivityTracker;
import com.dalmelia.lib.uitls.SharePreferenceManager;
import com.dalmelia.lib.uitls.ThreadUtils;
import com.dalmelia.lib.uitls.TimeFormatter;

import java.util.List;

import res.Anim;
import res.Colors;
import resources.Drawables;
import res.Ids;
import res.Layouts;
import res.Strings;

import toast.ToastUtils;

import share.ShareDialog;

public class PlayMenuView extends LinearLayout {
    /**
     * Item bound by the last `updateUI` call. Every handler except add-to-playlist reads this
     * rather than the player's current item.
     */
    private MusicItemInfo mMusicItemInfo;

    private View mColorView;
    private ImageView mCoverIV;
    private TextView mTrackNameTV;
    private TextView mArtistNameTV;
    private ImageView mBgIV;
    private TextView countdownTV;
    private ShareMenuView mShareMenuView;

    private View podcastView;
    private View artistView;
    private View albumView;
    private View otherVersionView;
    private View ringView;
    private View downloadView;
    private View startRadioView;
    private View mSleepTimerView;
    private View mAddQueueView;
    private View mAddPlaylistView;
    private View mDrivingModeView;
    private View mSpeedView;
    private View mShareIV;

    /**
     * Starts as `defaultMainColor` from the constructor and is replaced by each `updateUI`. It is
     * passed on to the share menu.
     */
    private int mMainColor;
    /**
     * Ticking timer that mirrors the sleep timer's remaining time into `countdownTV`. It is null
     * when none is running, and `releaseCountdown` cancels it and resets it to null.
     */
    private CountDownTimer mCountDownTimer;
    /**
     * Song details fetched for the bound item. They stay null until a fetch succeeds and are
     * cleared when a different item is bound.
     */
    private YTMSongItem mYtmSongItem;

    public PlayMenuView(Context context) {
        this(context, null);
    }

    public PlayMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates with this view as the root, so `bindView(this)` can find every child id
        // directly on the menu.
        LayoutInflater.from(getContext()).inflate(Layouts.playMenuView, this);
        bindView(this);
        mMainColor = getResources().getColor(Colors.defaultMainColor);
    }

    /**
     * Looks up each row and wires its click to a handler. The cover, `editInfoView` and `editView`
     * all lead to the same edit screen.
     */
    private void bindView(View view) {
        mCoverIV = view.findViewById(Ids.coverIV);
        mTrackNameTV = view.findViewById(Ids.trackNameTV);
        mArtistNameTV = view.findViewById(Ids.artistNameTV);
        mBgIV = view.findViewById(Ids.bgIV);
        mColorView = view.findViewById(Ids.colorView);
        downloadView = view.findViewById(Ids.downloadView);
        ringView = view.findViewById(Ids.ringView);
        countdownTV = view.findViewById(Ids.countdownTV);

        startRadioView = view.findViewById(Ids.startRadioView);
        artistView = view.findViewById(Ids.artistView);
        albumView = view.findViewById(Ids.albumView);
        podcastView = view.findViewById(Ids.podcastView);
        otherVersionView = view.findViewById(Ids.otherVersionView);
        mShareMenuView = view.findViewById(Ids.shareMenuView);
        mAddQueueView = view.findViewById(Ids.addQueueView);
        mSleepTimerView = view.findViewById(Ids.sleepTimerView);
        startRadioView = view.findViewById(Ids.startRadioView);
        mAddPlaylistView = view.findViewById(Ids.addPlaylistView);
        mDrivingModeView = view.findViewById(Ids.drivingModeView);
        mSpeedView = view.findViewById(Ids.speedView);
        mShareIV = view.findViewById(Ids.shareIV);

        // Both `dismissView` and `closeView` only close the menu.
        view.findViewById(Ids.dismissView).setOnClickListener(v -> dismiss());
        downloadView.setOnClickListener(v -> onDownloadItemClicked());
        mAddQueueView.setOnClickListener(v -> onAddQueueClicked());
        artistView.setOnClickListener(v -> onArtistClicked());
        albumView.setOnClickListener(v -> onAlbumClicked());
        otherVersionView.setOnClickListener(v -> onOtherVersionClicked());
        mSleepTimerView.setOnClickListener(v -> onSleepTimerClicked());
        startRadioView.setOnClickListener(v -> onStartRadioClicked());
        podcastView.setOnClickListener(v -> onPodcastClicked());
        ringView.setOnClickListener(v -> onRingItemClicked());
        mAddPlaylistView.setOnClickListener(v -> onAddPlaylistClicked());
        mDrivingModeView.setOnClickListener(v -> onDrivingModeClicked());

        mCoverIV.setOnClickListener(v -> onEditItemClicked());
        view.findViewById(Ids.editInfoView).setOnClickListener(v -> onEditItemClicked());
        view.findViewById(Ids.editView).setOnClickListener(v -> onEditItemClicked());
        mSpeedView.setOnClickListener(v -> onSpeedItemClicked());
        mShareIV.setOnClickListener(v -> onShareItemClicked());
        view.findViewById(Ids.equalizerView).setOnClickListener(v -> onEqualizerItemClicked());
        view.findViewById(Ids.closeView).setOnClickListener(v -> onCloseItemClicked());
    }

    /**
     * Paints the color strip, then either sets a blurred cover as the background through an async
     * callback or, with no bitmap, repaints the strip black. The main color therefore stays
     * visible only when a bitmap is given, and `mBgIV` keeps its old image in the black case.
     */
    private void changeMainColor(int mainColor, final Bitmap bitmap) {
        mColorView.setBackground(new ColorDrawable(mainColor));
        if (bitmap != null) {
            // blurred copy of the cover becomes the background image
            MusicUtils.blurBitmap(getContext(), bitmap, 25, blurred -> mBgIV.setImageBitmap(blurred));
        } else {
            mColorView.setBackgroundColor(getContext().getColor(android.R.color.black));
        }
    }

    /**
     * Reads the player's current item, which can differ from `mMusicItemInfo` if the track changed
     * while the menu was open.
     */
    private MusicItemInfo getMusicItemInfo() {
        return MediaPlayer.getInstance().getCurrentItem();
    }

    /**
     * Returns silently when nothing is playing.
     */
    private void onAddPlaylistClicked() {
        if (getMusicItemInfo() == null) {
            return;
        }

        PlaylistPickerDialog playlistPickerDlg = new PlaylistPickerDialog(getContext());
        playlistPickerDlg.setListener(result -> {
            // The picker result is cast to a list of playlists, and the current item is added to
            // each one. The success toast and `dismiss` run once after the loop, even when the
            // list is empty.
            for (PlayListInfo playListInfo : (List<PlayListInfo>) result) {
                MusicDbHelper.addItemToPlaylistReplacing(getContext(), getMusicItemInfo(), playListInfo.id);
            }

            ToastUtils.success(Framework.getContext(), Strings.addPlaylistSuccess).show();
            dismiss();
        });
        playlistPickerDlg.show();
    }

    private void onAddQueueClicked() {
        // Queues the bound item and leaves the menu open, so several taps queue it several times.
        PlayQueueManager.getInstance().addToQueue(mMusicItemInfo);
        ToastUtils.makeText(Framework.getContext(), Strings.addQueueSuccess).show();
    }

    /**
     * Dismisses first, then picks a target in order. A stored album id opens that album. Otherwise
     * a fetched album browse id opens the album. Otherwise an empty album name opens the info
     * editor. A non-empty album name opens an album search. Example: `thirdAlbumId` empty, no
     * fetched song yet, `albumName` "Blue" gives the search. The same case with an empty name
     * opens the editor.
     */
    private void onAlbumClicked() {
        dismiss();
        if (!TextUtils.isEmpty(mMusicItemInfo.thirdAlbumId)) {
            YTMPlaylist ytmPlaylist = new YTMPlaylist();
            // The API source is derived from the id itself. The branch that uses the fetched
            // browse id sets none.
            ytmPlaylist.apiSource = ArtistApi.getApiSource(mMusicItemInfo.thirdAlbumId);
            ytmPlaylist.browseId = mMusicItemInfo.thirdAlbumId;
            ytmPlaylist.isAlbum = true;
            ytmPlaylist.name = mMusicItemInfo.albumName;
            ytmPlaylist.title = mMusicItemInfo.getArtist();
            MusicNavigator.startPlaylistDetail(getContext(), ytmPlaylist);
        } else if ((mYtmSongItem != null && !TextUtils.isEmpty(mYtmSongItem.albumBrowseId))
                || TextUtils.isEmpty(mMusicItemInfo.albumName)) {
            if (mYtmSongItem != null && !TextUtils.isEmpty(mYtmSongItem.albumBrowseId)) {
                YTMPlaylist ytmPlaylist = new YTMPlaylist();
                ytmPlaylist.browseId = mYtmSongItem.albumBrowseId;
                ytmPlaylist.isAlbum = true;
                ytmPlaylist.name = mYtmSongItem.albumName;
                MusicNavigator.startPlaylistDetail(getContext(), ytmPlaylist);
            } else {
                Intent intent = new Intent(getContext(), EditMusicInfoActivity.class);
                intent.putExtra("musicItemInfo", mMusicItemInfo);
                getContext().startActivity(intent);
            }
        } else {
            MusicLinkHelper.openAlbumSearch(getContext(), mMusicItemInfo);
        }
    }

    /**
     * Follows the same order as `onAlbumClicked`: a stored artist id, then the fetched artist
     * browse id, then an error toast plus the editor when `hasValidArtist` is false, and otherwise
     * an artist search.
     */
    private void onArtistClicked() {
        dismiss();
        if (!TextUtils.isEmpty(mMusicItemInfo.thirdArtistId)) {
            ArtistInfo artistInfo = new ArtistInfo();
            artistInfo.apiSource = ArtistApi.getApiSource(mMusicItemInfo.thirdArtistId);
            artistInfo.thirdArtistId = mMusicItemInfo.thirdArtistId;
            artistInfo.name = mMusicItemInfo.artist;
            MusicNavigator.startArtistDetail(getContext(), artistInfo);
        } else if ((mYtmSongItem != null && !TextUtils.isEmpty(mYtmSongItem.artistBrowseId))
                || !mMusicItemInfo.hasValidArtist()) {
            if (mYtmSongItem != null && !TextUtils.isEmpty(mYtmSongItem.artistBrowseId)) {
                ArtistInfo artistInfo = new ArtistInfo();
                artistInfo.thirdArtistId = mYtmSongItem.artistBrowseId;
                artistInfo.name = mYtmSongItem.artistName;
                MusicNavigator.startArtistDetail(getContext(), artistInfo);
            } else {
                ToastUtils.error(Framework.getContext(), Strings.artistNotFound).show();
                Intent intent = new Intent(getContext(), EditMusicInfoActivity.class);
                intent.putExtra("musicItemInfo", mMusicItemInfo);
                getContext().startActivity(intent);
            }
        } else {
            MusicLinkHelper.openArtistSearch(getContext(), mMusicItemInfo);
        }
    }

    private void onCloseItemClicked() {
        dismiss();
    }

    private void onDownloadItemClicked() {
        // dismiss sits inside the callback, so the menu stays open unless runWithPermission runs it.
        ActivityUtils.runWithPermission(getContext(), () -> {
            // The download follows the player's current video mode, not a choice made in this
            // menu.
            MusicDownloadHelper.startDownload(getContext(), mMusicItemInfo, MediaPlayer.getInstance().isVideoMode());
            dismiss();
        });
    }

    private void onDrivingModeClicked() {
        Intent intent = new Intent(getContext(), DrivingPlayActivity.class);
        getContext().startActivity(intent);
        dismiss();
    }

    private void onEditItemClicked() {
        Intent intent = new Intent(getContext(), EditMusicInfoActivity.class);
        intent.putExtra("musicItemInfo", mMusicItemInfo);
        getContext().startActivity(intent);
        dismiss();
    }

    private void onEqualizerItemClicked() {
        // The equalizer is offered only for a bound local file played through the `ExoPlayer`
        // backend. Anything else gets an error toast and the menu stays open.
        if (mMusicItemInfo == null
                || !mMusicItemInfo.isLocalFile()
                || !MediaPlayer.getInstance().isExoPlayer()) {
            ToastUtils.error(Framework.getContext(), Strings.equalizerUnsupported).show();
            return;
        }

        Intent intent = new Intent(getContext(), EqualizerActivity.class);
        getContext().startActivity(intent);
        // The enter transition is applied to the top tracked activity, because this view has no
        // activity of its own. It is skipped when none is tracked.
        Activity activity = ActivityTracker.getInstance().getTopActivity();
        if (activity != null) {
            activity.overridePendingTransition(Anim.menuEnter, 0);
        }
        dismiss();
    }

    private void onOtherVersionClicked() {
        // the guide dialog is shown only the first time
        if (SharePreferenceManager.showGuide("key_song_bug_fix", true)) {
            // On the guide path the menu closes only when the guide dialog is dismissed, and no
            // search runs on that click.
            PlayInfoDialog dlg = new PlayInfoDialog(getContext());
            dlg.setOnDismissListener(dialog -> dismiss());
            dlg.show();
            // Storing false sends every later click straight to the keyword search.
            SharePreferenceManager.markGuide("key_song_bug_fix", false);
        } else {
            MusicUtils.openSearchWithKeyword(getContext(), mMusicItemInfo.getQuery());
            dismiss();
        }
    }

    private void onPodcastClicked() {
        // The fetched artist browse id is used as the podcast channel id. The menu is not
        // dismissed on either path.
        if (mYtmSongItem == null || TextUtils.isEmpty(mYtmSongItem.artistBrowseId)) {
            ToastUtils.error(Framework.getContext(), Strings.podcastUnavailable).show();
            return;
        }
        MusicNavigator.startPodcastChannelById(getContext(), mYtmSongItem.artistBrowseId, mYtmSongItem.artistName);
    }

    private void onRingItemClicked() {
        // The menu is dismissed before the check, so the tip dialog appears over the hidden menu.
        dismiss();
        if (!mMusicItemInfo.isLocalFile()) {
            new TipDialog(getContext(), getContext().getString(Strings.ringtoneLocalOnly)).show();
            return;
        }

        Intent intent = new Intent(getContext(), AudioCropActivity.class);
        intent.putExtra("musicItemInfo", mMusicItemInfo);
        getContext().startActivity(intent);
    }

    private void onShareItemClicked() {
        // Sharing needs either a video id or a local file path. Without both, an error toast shows
        // and the menu closes.
        if (mMusicItemInfo == null || (TextUtils.isEmpty(mMusicItemInfo.ytVideoId) && TextUtils.isEmpty(mMusicItemInfo.localFilePath))) {
            ToastUtils.error(Framework.getContext(), Strings.shareUnsupported).show();
            dismiss();
            return;
        }
        // Podcasts are checked first, so a podcast shares a link even if it also has a local file.
        if (mMusicItemInfo.isPodcast) {
            // Builds a share link from the video id alone.
            String url = String.format("https://music.youtube.com/watch?v=%s&feature=share", mMusicItemInfo.ytVideoId);
            new ShareDialog(getContext(), url).show();
            dismiss();
        } else if (!TextUtils.isEmpty(mMusicItemInfo.localFilePath)) {
            MusicUtils.shareVideoFile(getContext(), mMusicItemInfo.localFilePath);
            dismiss();
        } else {
            // Takes the blurred background image, not the raw cover, for the share menu. The menu
            // itself stays open underneath.
            Bitmap bitmap = null;
            if (mBgIV.getDrawable() != null) {
                bitmap = ((BitmapDrawable) mBgIV.getDrawable()).getBitmap();
            }
            mShareMenuView.show(mMusicItemInfo, mMainColor, bitmap);
        }
    }

    private void onSleepTimerClicked() {
        SleepTimerDialog2 dialog = new SleepTimerDialog2(getContext());
        // When the dialog reports a change, the countdown is restarted from the sleep timer's new
        // remaining time.
        dialog.setListener(() -> updateCountdownInfo());
        dialog.show();
    }

    private void onSpeedItemClicked() {
        dismiss();
        new PlaySpeedDialog(getContext()).show();
    }

    private void onStartRadioClicked() {
        dismiss();
        // Radio needs the fetched song's mix action. Before the fetch returns, or when it fails,
        // only an error toast appears.
        if (mYtmSongItem == null || mYtmSongItem.mixAction == null) {
            ThreadUtils.runOnUiThread(() -> ToastUtils.error(Framework.getContext(), Strings.radioUnavailable).show());
            return;
        }

        MusicItemInfo musicItemInfo = new MusicItemInfo();
        // The new item points at the fetched song's video, while its title comes from the bound
        // track's name plus the radio label.
        musicItemInfo.sourceWebsiteUrl = String.format(ApiUrls.getVideoUrlFormat(), mYtmSongItem.ytVideoId);
        musicItemInfo.ytVideoId = mYtmSongItem.ytVideoId;

        musicItemInfo.track = getContext().getString(Strings.radioTitleFormat, mMusicItemInfo.track, getContext().getString(Strings.radioLabel));
        musicItemInfo.title = musicItemInfo.track;
        musicItemInfo.mediaType = 2;
        // The queue source gets the mix action, so the tracks after this one come from that
        // source, not from the current queue.
        ArtistRadioQueueSource source = new ArtistRadioQueueSource(musicItemInfo.track, mYtmSongItem.mixAction);
        MusicPlayHelper.playWithSource(getContext(), musicItemInfo, source);

        ToastUtils.makeText(Framework.getContext(), Strings.radioStarted).show();
    }

    /**
     * Resetting the field to null lets `updateCountdownInfo` and repeated calls tell that no timer
     * is active.
     */
    private void releaseCountdown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * Always restarts from the sleep timer's current remaining time. The timer ticks once per
     * second and shows whole seconds, truncated. Example: 90500 ms remaining shows `format(90)` on
     * the first tick. Zero or a negative value hides the label.
     */
    private void updateCountdownInfo() {
        if (mCountDownTimer != null) {
            releaseCountdown();
        }

        long remainingTime = SleepTimer.getInstance().getRemainingMillis();
        if (remainingTime > 0) {
            countdownTV.setVisibility(View.VISIBLE);
            mCountDownTimer = new CountDownTimer(remainingTime, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countdownTV.setText(TimeFormatter.format((int) (millisUntilFinished / 1000)));
                }

                @Override
                public void onFinish() {
                    // Hides the label when the local countdown ends. The sleep timer itself is not
                    // touched here.
                    PlayMenuView.this.countdownTV.setVisibility(View.GONE);
                }
            }.start();
        } else {
            countdownTV.setVisibility(View.GONE);
            releaseCountdown();
        }
    }

    /**
     * The view stays visible while the exit animation plays and becomes `GONE` only when it ends.
     * The countdown is cancelled at once.
     */
    public void dismiss() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), Anim.menuExit);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
            }
        });
        startAnimation(animation);
        releaseCountdown();
    }

    public void show(MusicItemInfo musicItemInfo, int mainColor, Bitmap bitmap) {
        // The view is made visible before the enter animation starts, so the animation has
        // something to draw.
        this.setVisibility(View.VISIBLE);
        updateUI(musicItemInfo, mainColor, bitmap);
        startAnimation(AnimationUtils.loadAnimation(getContext(), Anim.menuEnter));
    }

    /**
     * Rebinds the menu to an item and recomputes which rows are visible. Song info is then fetched
     * asynchronously into mYtmSongItem. Until it arrives, the album, artist, podcast and radio
     * handlers see that field as null after a change of track. On error nothing changes.
     */
    public void updateUI(MusicItemInfo musicItemInfo, int mainColor, Bitmap mainBitmap) {
        if (!musicItemInfo.equals(mMusicItemInfo)) {
            mYtmSongItem = null;
        }
        mMusicItemInfo = musicItemInfo;
        mMainColor = mainColor;
        // Download is shown only for non-local items, and only when the config enables it.
        downloadView.setVisibility(!musicItemInfo.isLocalFile() && Framework.getConfig().isYTMDownloadSupport() ? View.VISIBLE : View.GONE);
        // Ringtone cropping is shown only for local, non-podcast items when the player is not in
        // video mode.
        ringView.setVisibility(musicItemInfo.isLocalFile() && !MediaPlayer.getInstance().isVideoMode() && !musicItemInfo.isPodcast ? View.VISIBLE : View.GONE);
        // Radio requires the API params, a non-podcast item and music-library support.
        startRadioView.setVisibility(YTMApiParams.get().isAvailable() && !musicItemInfo.isPodcast && Framework.getConfig().supportMusicLibrary() ? View.VISIBLE : View.GONE);
        podcastView.setVisibility(mMusicItemInfo.isPodcast ? View.VISIBLE : View.GONE);
        // Other versions are hidden for local files and whenever the API params are available.
        otherVersionView.setVisibility(musicItemInfo.isLocalFile() || YTMApiParams.get().isAvailable() ? View.GONE : View.VISIBLE);
        mTrackNameTV.setText(musicItemInfo.getTrack());
        mArtistNameTV.setText(musicItemInfo.getArtist());
        // `showMoreAction` gates the album and artist rows. An item with a stored third-party id
        // still shows that row when `showMoreAction` is false.
        boolean showMoreAction = !Framework.getConfig().isFakeStatus()
                && Framework.getConfig().supportMusicLibrary()
                && !mMusicItemInfo.isPodcast
                && Framework.getMediaService().isYTMusicAvailable();

        albumView.setVisibility(showMoreAction || !TextUtils.isEmpty(mMusicItemInfo.thirdAlbumId) ? View.VISIBLE : View.GONE);
        artistView.setVisibility(showMoreAction || !TextUtils.isEmpty(mMusicItemInfo.thirdArtistId) ? View.VISIBLE : View.GONE);
        ThumbnailLoader.loadCover(getContext(), musicItemInfo, mCoverIV, Drawables.coverPlaceholder);
        // Music items get a slightly translucent color strip. Other media types get an opaque one.
        mColorView.setAlpha(musicItemInfo.isMusic() ? 0.9F : 1.0F);
        changeMainColor(mainColor, mainBitmap);
        // Re-syncs the countdown each time the menu is bound, since the sleep timer may have
        // changed while it was hidden.
        updateCountdownInfo();
        // The bound item is captured so a late response can be matched to the request that
        // produced it.
        final MusicItemInfo requestItem = mMusicItemInfo;
        YTMRequest.fetchSongItem(this.mMusicItemInfo.ytVideoId, new YTReqListener<YTMSongItem>() {
            @Override
            public void onSuccess(YTMSongItem result) {
                onItemLoaded(result);
            }

            @Override
            public void onError(String s, int code, String source) {
            }

            public void onItemLoaded(YTMSongItem result) {
                // This compares references, so a response for an item replaced by a later
                // `updateUI` is dropped even if the two items are equal.
                if (mMusicItemInfo == requestItem) {
                    mYtmSongItem = result;
                }
            }
        });
    }
}
