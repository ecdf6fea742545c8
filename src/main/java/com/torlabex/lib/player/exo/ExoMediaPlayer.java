/*
 * Adapts a Media3 ExoPlayer to the playerbase BaseInternalPlayer contract, which reports progress
 * as numeric status codes and bundle-carrying player and error events. The constructor builds the
 * player with a renderer factory that puts an FFmpeg audio renderer first and turns on legacy
 * subtitle decoding. setDataSource turns a DataSource into a MediaSource: it merges separate video
 * and audio tracks, picks DASH, SmoothStreaming, HLS or progressive from the inferred type, and
 * sends credentials found in the link as a Basic Authorization header. The Player.Listener field
 * turns ExoPlayer callbacks into those codes and events, using the shared isPreparing, isBuffering
 * and isPendingSeek flags and mStartPos. On some errors, or when no video track is playable, it
 * posts ExoCannotPlayEvent on EventBus at most once per data source.
 */
package com.torlabex.lib.player.exo;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.common.Tracks;
import androidx.media3.common.text.Cue;
import androidx.media3.common.text.CueGroup;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource.Factory;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.text.TextOutput;
import androidx.media3.exoplayer.text.TextRenderer;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.common.VideoSize;
import androidx.media3.decoder.ffmpeg.FfmpegAudioRenderer;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.Renderer;
import androidx.media3.exoplayer.audio.AudioRendererEventListener;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import com.torlabex.whatsapp.sticker.base.Framework;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.BaseInternalPlayer;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.player.PlayingVideoInfo;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.dalmelia.lib.logger.SLogger;
import com.dalmelia.lib.uitls.ThreadUtils;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExoMediaPlayer extends BaseInternalPlayer {
    /**
     * Read inside buildAudioRenderers when the ExoPlayer is built in the constructor, so changing
     * it affects only players constructed afterwards.
     */
    public static boolean FFMPEG_ENABLED = true;

    public ExoPlayer mInternalPlayer;
    private DefaultTrackSelector mTrackSelector;
    private final DefaultBandwidthMeter mBandwidthMeter;

    private String mCurrentFilePath;

    /**
     * Written by start(int) and reset to -1 once used, so a value of 0 never causes a seek.
     */
    private int mStartPos = -1;// >0: seek here once prepared
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * True from setDataSource, stop or destroy until the first STATE_READY; while true,
     * playWhenReady changes are not reported as start or pause.
     */
    private boolean isPreparing = true;
    /**
     * Set when a buffering state is reported after preparation, and cleared when READY or ENDED
     * produces the matching buffer-end event.
     */
    private boolean isBuffering = false;
    /**
     * Set by seekTo only while isInPlaybackState holds, and cleared by the next READY, which emits
     * -99014.
     */
    private boolean isPendingSeek = false;
    /**
     * -1 means mute has not been called, and unMute then restores volume 1.
     */
    private float lastVolume = -1;
    private final Context mAppContext;

    // 如果ExoPlayer播放失败，需要回退到VlcPlayer
    private boolean hasFallbackToVlc = false;

    public ExoMediaPlayer() {
        mAppContext = Framework.getContext();
        // Subclass of the default factory that changes the audio and text renderer lists as the
        // base class builds them.
        DefaultRenderersFactory renderers = new DefaultRenderersFactory(mAppContext) {
            @Override
            protected void buildAudioRenderers(Context context, int extensionRendererMode, MediaCodecSelector mediaCodecSelector,
                                                     boolean enableDecoderFallback, AudioSink audioSink, Handler eventHandler, AudioRendererEventListener eventListener, ArrayList<Renderer> out) {
                SLogger.d("[ExoPlayer] call buildAudioRenderers");
                super.buildAudioRenderers(context, extensionRendererMode, mediaCodecSelector, enableDecoderFallback, audioSink, eventHandler, eventListener, out);
                if (FFMPEG_ENABLED) {
                    SLogger.d("[ExoPlayer] add FfmpegAudioRenderer");
                    // Inserted at index 0, ahead of the audio renderers the base class just added,
                    // so the FFmpeg decoder comes first in renderer order.
                    out.add(0, new FfmpegAudioRenderer(eventHandler, eventListener, audioSink));
                }
            }

            @Override
            protected void buildTextRenderers(Context context, TextOutput output, Looper outputLooper, int extensionRendererMode,
                                                    ArrayList<Renderer> out) {
                super.buildTextRenderers(context, output, outputLooper, extensionRendererMode, out);
                // Only TextRenderer instances are switched to legacy decoding; any other renderer
                // in the list is left as built.
                for (Renderer renderer : out) {
                    if (renderer instanceof TextRenderer) {
                        ((TextRenderer) renderer).experimentalSetLegacyDecodingEnabled(true);
                    }
                }
            }
        };
        // Lets the base factory also add any extension renderers it finds, besides the FFmpeg
        // renderer inserted by hand above.
        renderers.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

        // The same selector instance is passed to ExoTrackUtils for listing, selecting, saving and
        // restoring subtitle and audio tracks.
        mTrackSelector = new AudioTrackSelector(ThreadUtils.getContext());
        // Kept as a field so the buffer start and end events can carry its current bitrate
        // estimate.
        mBandwidthMeter = new DefaultBandwidthMeter.Builder(mAppContext).build();
        mInternalPlayer = new ExoPlayer.Builder(mAppContext, renderers).setTrackSelector(mTrackSelector).setBandwidthMeter(mBandwidthMeter).build();

        // destroy removes this listener again before releasing the player.
        mInternalPlayer.addListener(mEventListener);
        // Only logs which video and audio decoders were set up, which shows whether the FFmpeg
        // renderer was used.
        mInternalPlayer.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onVideoDecoderInitialized(EventTime eventTime, String decoderName,
                                                                    long initializedTimestampMs, long initializationDurationMs) {
                SLogger.d("[ExoPlayer] Video decoder initialized: " + decoderName);
            }
            @Override
            public void onAudioDecoderInitialized(EventTime eventTime, String decoderName,
                                                                    long initializedTimestampMs, long initializationDurationMs) {
                SLogger.d("[ExoPlayer] Audio decoder initialized: " + decoderName);
            }
        });
    }

    /**
     * Has no effect; the requested ratio is ignored by this player.
     */
    @Override
    public void setAspectRatio(AspectRatio aspectRatio, float viewRatio) {
    }

    @Override
    public void setDataSource(DataSource dataSource) {
        // A new source may post the fallback event again even if the previous one already did.
        hasFallbackToVlc = false;
        // Status 1 is one of the states isInPlaybackState rejects, so a seekTo issued during setup
        // does not mark a pending seek.
        updateStatus(1);
        Uri uri = dataSource.getData()!=null? dataSource.getData().uri:null;
        // Either a main uri or both a video and an audio track are required; for example, a source
        // with only a video track and no uri gets error -88015 and nothing is prepared.
        if (uri == null && (dataSource.getAudioTrack() == null || dataSource.getVideoTrack() == null)) {
            Bundle data = BundlePool.obtain();
            data.putString("string_data", "Incorrect setting of playback data!");
            submitErrorEvent(-88015, data);
            return;
        }
        SLogger.d("exo - play uri: " + (uri != null ? hideCredentials(uri.toString()) : null));
        // Kept only when a main uri exists; this path keys saved track choices and names the
        // source in fallback logs.
        if (uri!=null) {
            mCurrentFilePath = uri.toString();
        }

        // Reset before prepare so the next STATE_READY is handled as the end of preparation, not
        // as resumed playback.
        isPreparing = true;
        MediaSource mediaSource = createMediaSource(dataSource);
        mInternalPlayer.setMediaSource(mediaSource);
        mInternalPlayer.prepare();
        // Prepares without playing; playback begins only when start() sets playWhenReady.
        mInternalPlayer.setPlayWhenReady(false);
        Bundle data = BundlePool.obtain();
        data.putSerializable("serializable_data", dataSource);
        submitPlayerEvent(-99001, data);
    }

    /**
     * 获得用于播放的MediaSource对象
     */
    private MediaSource createMediaSource(DataSource dataSource) {
        MediaSource mediaSource = null;
        DataSource.Track originDatasource = dataSource.getData();
        DataSource.Track videodatasource = dataSource.getVideoTrack();
        DataSource.Track audiodatasource = dataSource.getAudioTrack();
        if (videodatasource != null && audiodatasource != null) {
            MediaSource video = getMediaSource(videodatasource, dataSource.getExtra());
            MediaSource audio = getMediaSource(audiodatasource, dataSource.getExtra());
            mediaSource = new MergingMediaSource(video, audio);
        }
        if (mediaSource == null) {
            mediaSource = getMediaSource(originDatasource, dataSource.getExtra());
        }

        dataSource.getSubTitle();
        return mediaSource;
    }

    /**
     * 根据当前流媒体链接的类型获得对应的MediaSource对象
     */
    private MediaSource getMediaSource(DataSource.Track dataSource, Map<String, String> extra) {
        // Each track gets its own data source factory, so merged video and audio tracks can carry
        // different credentials.
        Factory factory = createDataSourceFactory(dataSource, extra);
        // The type comes from the uri's extension or the mime type, e.g. a link ending in .m3u8
        // gives C.CONTENT_TYPE_HLS.
        int type = Util.inferContentTypeForUriAndMimeType(dataSource.uri, dataSource.mimeType);
        // forceProgressive forces the progressive source whatever type is inferred from uri and mimeType.
        if (dataSource.forceProgressive) {
            type = C.CONTENT_TYPE_OTHER;
        }
        switch (type) {
            case C.CONTENT_TYPE_DASH:
                // Every branch plays processUri's result, so WebDAV credentials leave the URL and
                // travel only in the Authorization header built by createDataSourceFactory.
                return new DashMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(processUri(dataSource.uri)));
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(processUri(dataSource.uri)));
            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(processUri(dataSource.uri)));
            case C.CONTENT_TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(processUri(dataSource.uri)));
            // Any other inferred type, 3 included, throws. Such sources must set forceProgressive to play as
            // progressive.
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    private Uri processUri(Uri uri) {
        UrlAuthParser.AuthInfo authInfo = UrlAuthParser.parseAuthInfo(uri.toString());
        if (authInfo == null) {
            return uri;
        }
        if (authInfo.isWebDav()) {
            if (authInfo.uri != null) {
                return authInfo.uri;
            }
        }

        return uri;
    }

    // 去掉链接中的账号和密码，用于日志
    private static String hideCredentials(String url) {
        UrlAuthParser.AuthInfo authInfo = UrlAuthParser.parseAuthInfo(url);
        if (authInfo != null && authInfo.uri != null) {
            return authInfo.uri.toString();
        }
        return url;
    }

    private String getUA(Map<String, String> headers) {
        // The header is read by the exact key "User-Agent".
        String userAgent = headers != null ? headers.get("User-Agent") : "";
        // A null or empty User-Agent falls back to the one Util.getUserAgent gives for this package.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = Util.getUserAgent(mAppContext, mAppContext.getPackageName());
        }
        return userAgent;
    }

    /**
     * 根据请求头获得DataSource工厂
     */
    private Factory createDataSourceFactory(DataSource.Track dataSource, Map<String, String> headers) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        String ua = getUA(headers);
        Factory df = new DefaultDataSource.Factory(mAppContext,
                new DefaultHttpDataSource.Factory().setUserAgent(ua).setDefaultRequestProperties(headers));
        if (dataSource.isNetwork()) {
            DefaultHttpDataSource.Factory httpFactory = new DefaultHttpDataSource.Factory()
                    .setUserAgent(ua).setDefaultRequestProperties(headers).setAllowCrossProtocolRedirects(true);
            String auth = getAuth(dataSource.uri);
            if (!TextUtils.isEmpty(auth)) {
                // Copying keeps the caller's header map untouched; an Authorization entry already
                // in the headers is overwritten.
                Map<String, String> props = new HashMap<>(headers);
                props.put("Authorization", "Basic " + auth);
                // This call replaces the headers set two lines up with the copy that also holds
                // Authorization.
                httpFactory.setDefaultRequestProperties(props);
            }
            df = new DefaultDataSource.Factory(mAppContext, httpFactory);
        }

        return df;
    }

    /**
     * Returns the Base64 of "username:password" for WebDAV-type links only; for example, user u
     * and password p give "dTpw". Smb-type and plain links give null.
     */
    private String getAuth(Uri uri) {
        if (uri == null) {
            return null;
        }
        UrlAuthParser.AuthInfo authInfo = UrlAuthParser.parseAuthInfo(uri.toString());
        if (authInfo != null && authInfo.isWebDav()) {
            // NO_WRAP keeps the encoded value on one line, as a header value needs.
            return Base64.encodeToString((authInfo.username + ":" + authInfo.password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        }

        return null;
    }

    @Override
    public void setDisplay(SurfaceHolder holder, SurfaceView surfaceView) {
        // The surface is attached first, and -99002 is submitted after that.
        mInternalPlayer.setVideoSurfaceHolder(holder);
        submitPlayerEvent(-99002, null);
        SLogger.d("ExoPlayer - setDisplay");
    }

    @Override
    public void setSurface(Surface surface) {
        // Same as setDisplay but with a bare Surface, followed by event -99003.
        mInternalPlayer.setVideoSurface(surface);
        submitPlayerEvent(-99003, null);
        SLogger.d("ExoPlayer - setSurface");
    }

    @Override
    public void start() {
        mInternalPlayer.setPlayWhenReady(true);
    }

    /**
     * The position is not applied here; the listener seeks to it on the first READY after
     * preparation, so calling this once the player is already prepared does not seek.
     */
    @Override
    public void start(int position) {
        mStartPos = position;
        start();
    }

    @Override
    public void stop() {
        isPreparing = true;
        isBuffering = false;
        updateStatus(5);
        mInternalPlayer.stop();
    }

    @Override
    public void pause() {
        // Only acts while playWhenReady is true, so repeated pauses do not trigger another state
        // callback.
        if (mInternalPlayer != null && mInternalPlayer.getPlayWhenReady()) {
            mInternalPlayer.setPlayWhenReady(false);
        }
    }

    @Override
    public void resume() {
        // Only a READY, paused player is resumed; during buffering, idle or ended states this does
        // nothing.
        if (mInternalPlayer != null
                && mInternalPlayer.getPlaybackState() == Player.STATE_READY
                && !mInternalPlayer.getPlayWhenReady()) {
            mInternalPlayer.setPlayWhenReady(true);
        }
    }

    @Override
    public void reset() {
        stop();
    }

    @Override
    public void destroy() {
        isPreparing = true;
        isBuffering = false;
        updateStatus(-2);
        mInternalPlayer.removeListener(mEventListener);
        mInternalPlayer.release();
    }

    @Override
    public int getCurrentPosition() {
        return (int) mInternalPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        long duration = mInternalPlayer.getDuration();
        // C.TIME_UNSET, reported while the duration is unknown, becomes 0.
        return duration == C.TIME_UNSET ? 0 : (int) duration;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    @Override
    public int getAudioSessionId() {
        return mInternalPlayer.getAudioSessionId();
    }

    @Override
    public void selectSubtitleTrack(SubtitleTrack track) {
        ExoTrackUtils.selectSubtitleTrack(track, mTrackSelector);
        ExoTrackUtils.saveSubtitleTrack(track, mCurrentFilePath);
    }

    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        return ExoTrackUtils.getSubtitleTracks(mTrackSelector);
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        return ExoTrackUtils.getAudioTracks(mTrackSelector);
    }

    @Override
    public SubtitleTrack getSubtitleTrack() {
        return ExoTrackUtils.getSubtitleTrackOrDefault(mInternalPlayer, mTrackSelector);
    }

    @Override
    public AudioTrack getAudioTrack() {
        return ExoTrackUtils.getCurrentAudioTrack(mInternalPlayer, mTrackSelector);
    }

    @Override
    public void selectAudioTrack(AudioTrack track) {
        ExoTrackUtils.selectAudioTrack(track, mTrackSelector);
        ExoTrackUtils.saveAudioTrack(track, mCurrentFilePath);
    }

    @Override
    public void setVolume(float left, float right) {
        mInternalPlayer.setVolume((left + right) / 2);
    }

    @Override
    public void setSpeed(float speed) {
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
        mInternalPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void seekTo(int timeMillis) {
        if (isInPlaybackState()) {
            isPendingSeek = true;
        }
        mInternalPlayer.seekTo(timeMillis);
        Bundle data = BundlePool.obtain();
        data.putInt("int_data", timeMillis);
        submitPlayerEvent(-99013, data);
    }

    @Override
    public boolean isPlaying() {
        if (mInternalPlayer == null) {
            return false;
        }
        int playbackState = mInternalPlayer.getPlaybackState();
        return (playbackState == Player.STATE_BUFFERING
                || playbackState == Player.STATE_READY)
                && mInternalPlayer.getPlayWhenReady();
    }

    @Override
    public void mute() {
        // The current volume is saved so unMute can restore it.
        lastVolume = mInternalPlayer.getVolume();
        setVolume(0, 0);
    }

    @Override
    public void unMute() {
        // If mute was never called, lastVolume is still -1 and volume 1 is used; after a mute at
        // 0.4, unMute sets 0.4.
        float muteVolume = lastVolume;
        if (muteVolume == -1f) {
            muteVolume = 1;
        }
        setVolume(muteVolume, muteVolume);
    }

    @Override
    public void capture(IPlayer.OnCaptureListener callback) {
    }

    @Override
    public PlayingVideoInfo getPlayingVideoInfo() {
        PlayingVideoInfo playingInfo = new PlayingVideoInfo();
        Format format = mInternalPlayer.getVideoFormat();
        playingInfo.isHdr = VideoCapabilityUtils.canPlayHdr10(ThreadUtils.getContext(), format);
        playingInfo.isDolby = VideoCapabilityUtils.canPlayDolbyVision(ThreadUtils.getContext(), format);
        playingInfo.width = mVideoWidth;
        playingInfo.height = mVideoHeight;
        if (format!=null) {
            playingInfo.codec = format.codecs;
        }
        return playingInfo;
    }

    /**
     * 当前是否处于可播放状态
     */
    private boolean isInPlaybackState() {
        // States -2, 1 and 5 are the ones set by destroy, setDataSource and stop; every other
        // state, including 2, 3, 4 and 6 set by the listener, counts as playable.
        int state = getState();
        if (state == -2
                || state == -1
                || state == 1
                || state == 5) {
            return false;
        }
        return true;
    }

    /**
     * Runs its checks in a fixed order on each state change: play or pause reporting, the end of
     * preparation, buffer end, seek completion, then ended or buffer start.
     */
    private Player.Listener mEventListener = new Player.Listener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            SLogger.d("onPlayerStateChanged : playWhenReady = " + playWhenReady + ", playbackState = " + playbackState);
            // After preparation, every state callback reports start or pause again; a switch to
            // buffering with playWhenReady true, for example, emits status 3 and -99006 before the
            // buffer-start event.
            if (!isPreparing) {
                if (playWhenReady) {
                    updateStatus(3);
                    ExoTrackUtils.restoreSubtitleTrack(mTrackSelector, mCurrentFilePath);
                    ExoTrackUtils.restoreAudioTrack(mTrackSelector, mCurrentFilePath);

                    submitPlayerEvent(-99006, null);
                } else {
                    updateStatus(4);
                    submitPlayerEvent(-99005, null);
                }
            }
            // The first READY after setDataSource emits status 2 and -99018 with the video size if
            // known, then status 3 and -99004 if playback was requested. The first block skipped
            // this call because isPreparing was still true.
            if (isPreparing && playbackState == Player.STATE_READY) {
                isPreparing = false;
                Format format = mInternalPlayer.getVideoFormat();
                Bundle data = BundlePool.obtain();
                if (format != null) {
                    data.putInt("int_arg1", format.width);
                    data.putInt("int_arg2", format.height);
                }
                updateStatus(2);
                submitPlayerEvent(-99018, data);
                if (playWhenReady) {
                    updateStatus(3);
                    submitPlayerEvent(-99004, null);
                }
                if (mStartPos > 0) {
                    // Calls the player directly rather than this.seekTo, so no pending-seek or
                    // -99013 events are produced for the start position.
                    mInternalPlayer.seekTo(mStartPos);
                    mStartPos = -1;
                }
            }
            // Buffering ends on READY or on ENDED, and the bitrate estimate at that moment goes in
            // "long_data".
            if (isBuffering && (playbackState == Player.STATE_READY || playbackState == Player.STATE_ENDED)) {
                long current = mBandwidthMeter.getBitrateEstimate();
                SLogger.d("buffer_end, BandWidth : " + current);
                isBuffering = false;
                Bundle bundle = BundlePool.obtain();
                bundle.putLong("long_data", current);
                submitPlayerEvent(-99011, bundle);
            }
            if (isPendingSeek && playbackState == Player.STATE_READY) {
                isPendingSeek = false;
                submitPlayerEvent(-99014, null);
            }
            // The end of preparation above has already cleared isPreparing, so this also runs in
            // that call; READY has no case here.
            if (!isPreparing) {
                switch (playbackState) {
                    case Player.STATE_ENDED:
                        updateStatus(6);
                        submitPlayerEvent(-99016, null);
                        break;
                    case Player.STATE_BUFFERING:
                        long current = mBandwidthMeter.getBitrateEstimate();
                        SLogger.d("buffer_start, BandWidth : " + current);
                        isBuffering = true;
                        Bundle data = BundlePool.obtain();
                        data.putLong("long_data", current);
                        submitPlayerEvent(-99010, data);
                        break;
                }
            }
        }

        @Override
        public void onVideoSizeChanged(VideoSize videoSize) {
            //视频宽或高发生变化时会回调
            mVideoWidth = videoSize.width;
            mVideoHeight = videoSize.height;
            Bundle bundle = BundlePool.obtain();
            bundle.putInt("int_arg1", mVideoWidth);
            bundle.putInt("int_arg2", mVideoHeight);
            bundle.putInt("int_arg3", 0);
            bundle.putInt("int_arg4", 0);
            submitPlayerEvent(-99017, bundle);
            SLogger.d("ExoPlayer - onVideoSizeChanged, width: " + mVideoWidth + ", height: " + mVideoHeight);
        }

        @Override
        public void onPlayerError(PlaybackException exception) {
            if (exception == null) {
                submitErrorEvent(-88012, null);
                return;
            }
            SLogger.e("ExoPlayer - onPlayerError, code: " + exception.errorCode
                    + ", error: " + exception.getErrorCodeName() + "-" + exception.getMessage());
            switch (exception.errorCode) {
                case PlaybackException.ERROR_CODE_DECODING_FAILED:
                    submitErrorEvent(-88011, null);
                    break;
                case PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED:
                    submitErrorEvent(-88015, null);
                    break;
                default:
                    submitErrorEvent(-88012, null);
                    break;
            }

            if (!shouldFallbackToVlc(exception)) {
                return;
            }

            fallbackToVlc(exception);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            SLogger.d("onPlaybackParametersChanged : " + playbackParameters.toString());
        }

        @Override
        public void onRenderedFirstFrame() {
            SLogger.d("onRenderedFirstFrame");
            updateStatus(3);
            submitPlayerEvent(-99015, null);
        }

        @Override
        public void onIsLoadingChanged(boolean isLoading) {
            // The buffered percentage is submitted only when loading stops.
            int bufferPercentage = mInternalPlayer.getBufferedPercentage();
            if (!isLoading) {
                submitBufferingUpdate(bufferPercentage, null);
            }
            SLogger.d("onLoadingChanged : " + isLoading + ", bufferPercentage = " + bufferPercentage);
        }

        @Override
        public void onTracksChanged(Tracks trackGroups) {
            List<Tracks.Group> groups = trackGroups.getGroups();
            if (groups == null || groups.size() == 0) {
                return;
            }
            boolean hasVideo = false;
            boolean supported = false;
            for (Tracks.Group aGroup : groups) {
                for (int i = 0; i < aGroup.length; i++) {
                    Format format = aGroup.getTrackFormat(i);
                    SLogger.d("ExoPlayer - type: " + aGroup.getType()
                            + ", format: " + format
                            + ", supported: " + aGroup.isTrackSupported(i));

                    // 只看类型为2的轨道是否支持: one playable video track is enough
                    if (aGroup.getType() == 2) {
                        hasVideo = true;
                        supported |= aGroup.isTrackSupported(i);
                    }
                }
            }

            if (hasVideo && !supported) {
                // Code 9999 makes fallbackToVlc log this message instead of an error code name.
                fallbackToVlc(new PlaybackException("track is not supported",
                        new Throwable("track is not supported"), 9999));
            }
        }

        @Override
        public void onCues(CueGroup cues) {
            // An empty cue group dispatches nothing; otherwise each cue with text is passed on
            // separately, in order.
            if (cues.cues==null || cues.cues.size()==0) {
                return;
            }
            for (Cue cue: cues.cues) {
                CharSequence cueText = cue.text;
                if (cueText==null) {
                    continue;
                }
                String subText = cueText.toString();
                dispatchSubtitleText(subText);
            }
        }

        private void dispatchSubtitleText(String text) {
            onSubtitleTextChanged(text);
        }

        // Logs the error, the unsupported track formats and the source with credentials removed,
        // then posts ExoCannotPlayEvent. The ExoPlayer instance is not stopped here.
        private void fallbackToVlc(PlaybackException exception) {
            if (hasFallbackToVlc) {
                return;
            }

            String error = exception.getErrorCodeName();
            // 9999 is the code onTracksChanged uses for an unsupported track; its message says more than the
            // code name.
            if (exception.errorCode == 9999) {
                error = exception.getMessage();
            }
            String filename = TextUtils.isEmpty(mCurrentFilePath) ? "unknown" : hideCredentials(mCurrentFilePath);
            SLogger.eu("cannot play by exo", "error", error, "code", exception.errorCode, "format", getFormatInfo(), "source", filename);
            EventBus.getDefault().post(new ExoCannotPlayEvent());
            // Set after posting; later calls until the next setDataSource return at once.
            hasFallbackToVlc = true;
        }

        private String getFormatInfo() {
            // Describes only the tracks the player reports as unsupported, so the result is empty
            // when every track is supported; any exception gives "unknown".
            try {
                Tracks currentTracks = mInternalPlayer.getCurrentTracks();
                StringBuilder infoBuilder = new StringBuilder();
                List<Tracks.Group> groups = currentTracks.getGroups();
                for (Tracks.Group aGroup : groups) {
                    for (int i = 0; i < aGroup.length; i++) {
                        if (!aGroup.isTrackSupported(i)) {
                            // 只记录不支持的轨道
                            Format trackFormat = aGroup.getTrackFormat(i);
                            infoBuilder.append("MimeType: ").append(trackFormat.sampleMimeType)
                                    .append(", Codec: ").append(trackFormat.codecs)
                                    .append(", Width: ").append(trackFormat.width)
                                    .append(", Height: ").append(trackFormat.height)
                                    .append(", AudioChannels: ").append(trackFormat.channelCount)
                                    .append(", SampleRate: ").append(trackFormat.sampleRate);
                        }
                    }
                }
                return infoBuilder.toString();
            }
            catch (Exception e) {
                return "unknown";
            }
        }

        // 这些错误码回退到VlcPlayer
        private boolean shouldFallbackToVlc(PlaybackException exception) {
            // Network and all other codes return false, so those errors produce only the error
            // event.
            if (exception.errorCode == PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED
                    || exception.errorCode == PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
                    || exception.errorCode == PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED
                    || exception.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES
                    || exception.errorCode == PlaybackException.ERROR_CODE_DECODING_FORMAT_UNSUPPORTED
                    || exception.errorCode == PlaybackException.ERROR_CODE_DECODING_FAILED) {
                return true;
            }

            return false;
        }
    };

}
