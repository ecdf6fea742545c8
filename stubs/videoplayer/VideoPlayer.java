/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): one player
 * that can move between screens. It holds a decoder of the chosen type (200 ExoPlayer through
 * Media3), a render view and the views of its covers, sends the decoder's events to the covers and
 * the listeners, posts the play position (-99019) every second while playing, and carries out the
 * covers' action requests through the action handler.
 */
package videoplayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kk.taurus.playerbase.entity.DataSource;
import com.kk.taurus.playerbase.event.BundlePool;
import com.kk.taurus.playerbase.event.OnErrorEventListener;
import com.kk.taurus.playerbase.event.OnPlayerEventListener;
import com.kk.taurus.playerbase.player.AudioTrack;
import com.kk.taurus.playerbase.player.IPlayer;
import com.kk.taurus.playerbase.player.PlayingVideoInfo;
import com.kk.taurus.playerbase.player.SubtitleTrack;
import com.kk.taurus.playerbase.render.AspectRatio;
import com.kk.taurus.playerbase.render.IRender;
import com.kk.taurus.playerbase.render.RenderSurfaceView;

import java.util.Collections;
import java.util.List;

import cover.CoverManager;
import coverbase.BaseCover;
import coverbase.PlayerStateProvider;
import playback.PlayerEventData;
import playback.PlayerEventListener;
import support.PlayerSupport;

public class VideoPlayer implements PlayerEventData, CoverManager.Host, PlayerStateProvider {
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f};

    private final Context context;
    private final FrameLayout rootView;
    private final FrameLayout renderContainer;
    private final FrameLayout coverContainer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private IPlayer decoder;
    private int playerType = 200;
    private int engine = 1;
    private IRender renderView;
    private SurfaceHolder surfaceHolder;
    private CoverManager coverManager;
    private DataSource dataSource;
    private AspectRatio aspectRatio = AspectRatio.AspectRatio_FIT_PARENT;
    private OnPlayerEventListener eventListener;
    private OnErrorEventListener errorHandler;
    private PlayerEventListener actionHandler;
    private boolean buffering;
    private float speed = 1f;

    private final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (decoder != null && decoder.isPlaying()) {
                Bundle bundle = BundlePool.obtain();
                bundle.putInt("int_arg1", decoder.getCurrentPosition());
                bundle.putInt("int_arg2", decoder.getDuration());
                bundle.putInt("int_arg3", decoder.getBufferPercentage());
                onDecoderEvent(-99019, bundle);
            }
            handler.postDelayed(this, 1000);
        }
    };

    public VideoPlayer(Context context) {
        this.context = context;
        rootView = new FrameLayout(context);
        renderContainer = new FrameLayout(context);
        coverContainer = new FrameLayout(context);
        rootView.addView(renderContainer, new FrameLayout.LayoutParams(-1, -1));
        rootView.addView(coverContainer, new FrameLayout.LayoutParams(-1, -1));
    }

    public View getView() {
        return rootView;
    }

    public void bindCoverManager(CoverManager manager) {
        this.coverManager = manager;
        manager.setHost(this);
    }

    /**
     * Moves the player's view into container, filling it.
     */
    public void attachContainer(ViewGroup container) {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent == container) {
            return;
        }
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (container != null) {
            container.addView(rootView, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public void setPlayerType(int type) {
        if (type == playerType && decoder != null) {
            return;
        }
        playerType = type;
        releaseDecoder();
    }

    public int getPlayerType() {
        return playerType;
    }

    /**
     * The app's name for the engine in use (1 ExoPlayer, 0 VLC, 3 the site's player); the decoder
     * itself is chosen by setPlayerType.
     */
    public void setEngine(int engine) {
        this.engine = engine;
    }

    public void setEventListener(OnPlayerEventListener listener) {
        this.eventListener = listener;
    }

    public void setEventHandler(OnErrorEventListener handler) {
        this.errorHandler = handler;
    }

    public void setActionHandler(PlayerEventListener handler) {
        this.actionHandler = handler;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Hands the data source to a decoder of the chosen type and starts it at the source's start
     * position. Without such a decoder an error event (-88012) is sent.
     */
    public void play() {
        if (dataSource == null) {
            return;
        }
        if (decoder == null) {
            decoder = PlayerSupport.createDecoder(playerType);
            if (decoder == null) {
                onErrorEvent(-88012, null);
                return;
            }
            decoder.setOnPlayerEventListener(this::onDecoderEvent);
            decoder.setOnErrorEventListener(this::onErrorEvent);
            decoder.setOnBufferingListener((percent, extra) -> { });
        }
        attachRender();
        decoder.setDataSource(dataSource);
        decoder.setSpeed(speed);
        decoder.start(dataSource.getStartPos());
        handler.removeCallbacks(timer);
        handler.post(timer);
    }

    private void attachRender() {
        if (renderView != null) {
            return;
        }
        RenderSurfaceView surfaceView = new RenderSurfaceView(context);
        surfaceView.updateAspectRatio(aspectRatio);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (decoder != null) {
                    decoder.setDisplay(holder, surfaceView);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (decoder != null) {
                    decoder.setDisplay(null, null);
                }
            }
        });
        renderView = surfaceView;
        renderContainer.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1, android.view.Gravity.CENTER));
    }

    public IRender getRenderView() {
        return renderView;
    }

    private void onDecoderEvent(int eventCode, Bundle bundle) {
        if (eventCode == -99010) {
            buffering = true;
        } else if (eventCode == -99011) {
            buffering = false;
        } else if (eventCode == -99017 && bundle != null && renderView != null) {
            renderView.updateVideoSize(bundle.getInt("int_arg1"), bundle.getInt("int_arg2"));
        }
        if (coverManager != null) {
            coverManager.dispatchPlayerEvent(eventCode, bundle);
        }
        if (eventListener != null) {
            eventListener.onPlayerEvent(eventCode, bundle);
        }
    }

    private void onErrorEvent(int eventCode, Bundle bundle) {
        if (coverManager != null) {
            coverManager.dispatchErrorEvent(eventCode, bundle);
        }
        if (errorHandler != null) {
            errorHandler.onErrorEvent(eventCode, bundle);
        }
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
        if (actionHandler != null) {
            actionHandler.onPlayerEvent(this, eventCode, bundle);
        }
    }

    @Override
    public void onCoversChanged(CoverManager manager) {
        coverContainer.removeAllViews();
        for (BaseCover cover : manager.getCovers()) {
            View view = cover.getView();
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            coverContainer.addView(view, new FrameLayout.LayoutParams(-1, -1));
        }
    }

    @Override
    public PlayerStateProvider getStateProvider() {
        return this;
    }

    @Override
    public int getState() {
        return decoder == null ? 0 : decoder.getState();
    }

    @Override
    public boolean isBuffering() {
        return buffering;
    }

    @Override
    public int getBufferPercentage() {
        return decoder == null ? 0 : decoder.getBufferPercentage();
    }

    public boolean isPlaying() {
        return decoder != null && decoder.isPlaying();
    }

    @Override
    public int getCurrentPosition() {
        return decoder == null ? 0 : decoder.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return decoder == null ? 0 : decoder.getDuration();
    }

    public int getAudioSessionId() {
        return decoder == null ? 0 : decoder.getAudioSessionId();
    }

    @Override
    public void pause() {
        if (decoder != null) {
            decoder.pause();
        }
    }

    @Override
    public void resume() {
        if (decoder != null) {
            decoder.resume();
        }
    }

    @Override
    public void seekTo(int position) {
        if (decoder != null) {
            decoder.seekTo(position);
        }
    }

    @Override
    public void stop() {
        handler.removeCallbacks(timer);
        if (decoder != null) {
            decoder.stop();
        }
    }

    @Override
    public void reset() {
        handler.removeCallbacks(timer);
        if (decoder != null) {
            decoder.reset();
        }
    }

    @Override
    public void replay(int position) {
        if (dataSource != null) {
            dataSource.setStartPos(position);
            play();
        }
    }

    @Override
    public void retry(Bundle bundle) {
        refresh();
    }

    /**
     * Plays the same source again from the current position.
     */
    public void refresh() {
        replay(getCurrentPosition());
    }

    public void destroy() {
        handler.removeCallbacks(timer);
        releaseDecoder();
        attachContainer(null);
    }

    private void releaseDecoder() {
        if (decoder != null) {
            decoder.destroy();
            decoder = null;
        }
        if (renderView != null) {
            renderContainer.removeAllViews();
            renderView = null;
        }
    }

    public void mute() {
        if (decoder != null) {
            decoder.mute();
        }
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (decoder != null) {
            decoder.setSpeed(speed);
        }
    }

    /**
     * The play speeds that can be chosen.
     */
    public float[] getTransformMatrix() {
        return SPEEDS.clone();
    }

    public void setAspectRatio(AspectRatio aspectRatio) {
        this.aspectRatio = aspectRatio;
        if (renderView != null) {
            renderView.updateAspectRatio(aspectRatio);
        }
    }

    /**
     * viewRatio is the width over height of the screen the view fills.
     */
    public void setAspectRatio(AspectRatio aspectRatio, float viewRatio) {
        setAspectRatio(aspectRatio);
        if (decoder != null) {
            decoder.setAspectRatio(aspectRatio, viewRatio);
        }
    }

    public AspectRatio getAspectRatio() {
        return aspectRatio;
    }

    public List<AudioTrack> getAudioTracks() {
        return decoder == null ? Collections.emptyList() : decoder.getAudioTracks();
    }

    public AudioTrack getAudioTrack() {
        return decoder == null ? null : decoder.getAudioTrack();
    }

    public void selectAudioTrack(AudioTrack track) {
        if (decoder != null) {
            decoder.selectAudioTrack(track);
        }
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return decoder == null ? Collections.emptyList() : decoder.getSubtitleTracks();
    }

    public SubtitleTrack getSubtitleTrack() {
        return decoder == null ? null : decoder.getSubtitleTrack();
    }

    public void selectSubtitleTrack(SubtitleTrack track) {
        if (decoder != null) {
            decoder.selectSubtitleTrack(track);
        }
    }

    public PlayingVideoInfo getPlayingVideoInfo() {
        return decoder == null ? null : decoder.getPlayingVideoInfo();
    }
}
