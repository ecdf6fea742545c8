package player;

import com.torlabex.download.engine.player.MediaPlayer;

import app.player.fragment.MusicPlayerFragment;

/**
 * Base of the now-playing pages: the player fragment base plus the play mode and the back key that
 * the pages ask for.
 */
public abstract class MusicPlayerFragmentParent extends MusicPlayerFragment {

    public boolean isMusicMode() {
        return MediaPlayer.getInstance().isMusicMode();
    }

    /**
     * Returns true when the page consumed the back press. The base page has nothing of its own to
     * close.
     */
    public boolean onBackPressed() {
        return false;
    }
}
