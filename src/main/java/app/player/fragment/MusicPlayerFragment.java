/*
 * Base for player fragments that subscribe to the MediaPlayer singleton as a playback, queue and
 * parse listener while they are attached. The current item is first read, when the view is
 * created, from the serializable argument stored under musicInfo. It is replaced whenever the
 * player reports that a parse has started or succeeded. Every other callback is an empty default
 * for subclasses to override.
 */
package app.player.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.BaseSourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import player.ParseListener;
import player.PlaybackQueueListener;
import player.PlaybackStateListener;

public abstract class MusicPlayerFragment extends AbstractPlayerFragment implements PlaybackStateListener, PlaybackQueueListener, ParseListener {
    protected MusicItemInfo musicItem;

    public MusicItemInfo getMusicItemInfo() {
        // Returns null when the fragment has no arguments or nothing is stored under that key.
        return getArguments() == null ? null : (MusicItemInfo) getArguments().getSerializable("musicInfo");
    }

    public boolean isMusicMode() {
        // Music mode simply means the player is not in video mode.
        return !MediaPlayer.getInstance().isVideoMode();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration mirrors onDetach, so a detached fragment receives no further callbacks from
        // the shared player.
        MediaPlayer.getInstance().addPlayerListener(this);
        MediaPlayer.getInstance().addNavigationListener(this);
        MediaPlayer.getInstance().addParseListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MediaPlayer.getInstance().removeNavigationListener(this);
        MediaPlayer.getInstance().removeParseListener(this);
        MediaPlayer.getInstance().removePlayerListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Re-read from the arguments on each view creation, overriding any item set by an earlier
        // parse callback.
        musicItem = getMusicItemInfo();
    }

    @Override
    public void onPlayNext(MusicItemInfo nextMusic, boolean playedFinished) {
    }

    @Override
    public void onPlayPrevious(MusicItemInfo previousMusic, boolean playedFinished) {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
    }

    @Override
    public void onErrorEvent(int errorCode) {
    }

    @Override
    public void onLoadingStatusChanged(boolean isLoading) {
    }

    @Override
    public void onParseStart(MusicItemInfo musicItemInfo) {
        // The item being parsed becomes current before its parse result is known.
        this.musicItem = musicItemInfo;
    }

    @Override
    public void onPlay(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onPause(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onStop(MusicItemInfo musicItemInfo) {

    }

    @Override
    public void onPlayProgress(BaseSourceInfo sourceInfo, int duration, int playedDuration, int bufferPercentage) {

    }

    @Override
    public void onPlayCompleted(MusicItemInfo musicItemInfo, boolean hasNext) {
    }

    @Override
    public void onParseSuccess(MusicItemInfo musicItemInfo) {
        this.musicItem = musicItemInfo;
    }

    @Override
    public void onParseFail(MusicItemInfo musicItemInfo, int errorCode) {

    }
}
