/*
 * Lazily created singleton that owns one VideoPlayer, built from the Framework context, and the
 * CoverManager bound to it. Initialization gives the player a black background and binds a cover
 * group whose "network_resource" flag starts false. play() stops any current playback, stores the
 * data source with its start position, starts playing and seeks when the position is positive.
 * release() resets and destroys the player. addCovers and removeCovers act on whatever
 * CoverManager is passed in, using fixed string keys.
 */
package player;

import android.content.Context;
import android.graphics.Color;

import com.kk.taurus.playerbase.entity.DataSource;
import com.torlabex.download.engine.player.cover.LoadingStatusCover;
import com.torlabex.download.engine.player.cover.NetworkErrorCover;
import com.torlabex.download.engine.player.cover.PlayerControlCover;
import com.torlabex.whatsapp.sticker.base.Framework;

import videoplayer.VideoPlayer;

import cover.CoverManager;

public class PlayerManager {
    private static PlayerManager sInstance;

    private Context context;
    private CoverManager coverGroup;
    private  VideoPlayer player;
    private DataSource dataSource;

    private PlayerManager(Context context) {
        this.context = context;
        initPlayer();
    }

    public static PlayerManager getInstance() {
        // Null is checked again inside the lock so that two threads that both pass the first check
        // do not each build a manager.
        if (sInstance == null) {
            synchronized (PlayerManager.class) {
                if (sInstance == null) {
                    sInstance = new PlayerManager(Framework.getContext());
                }
            }
        }
        return sInstance;
    }

    private void initPlayer() {
        player = new VideoPlayer(context);
        player.getView().setBackgroundColor(Color.BLACK);
        coverGroup = new CoverManager(null);
        coverGroup.getGroupValue().putBoolean("network_resource", false);
        player.bindCoverManager(coverGroup);
    }

    public void addCovers(Context context,CoverManager coverGroup) {
        // Clearing first keeps a repeated call from stacking covers under the same keys;
        // removeCovers also drops "gesture_cover", which is never added here.
        removeCovers(coverGroup);
        coverGroup.addCover("loading_cover", new LoadingStatusCover(context));
        coverGroup.addCover("controller_cover", new PlayerControlCover(context));
        coverGroup.addCover("error_cover", new NetworkErrorCover(context));
    }

    public CoverManager getCoverGroup() {
        return coverGroup;
    }

    /**
     * The player is rebuilt only when the field is null; release() destroys the player but leaves
     * the reference set.
     */
    public VideoPlayer getPlayer() {
        if (player == null) {
            initPlayer();
        }
        return player;
    }

    public boolean isPlaying() {
        // Any exception from the player is reported as not playing.
        try {
            return getPlayer().isPlaying();
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The caller's data source is changed: it gets startPos and is kept as the current source.
     * With startPos 0 no seek happens; with 5000, seekTo(5000) runs after play().
     */
    public void play(DataSource dataSource, int startPos) {
        this.dataSource = dataSource;
        if (isPlaying()) {
            getPlayer().stop();
        }
        this.dataSource.setStartPos(startPos);
        getPlayer().setDataSource(this.dataSource);
        getPlayer().play();
        if (startPos > 0) {
            getPlayer().seekTo(startPos);
        }
    }

    public void release() {
        if (player != null) {
            player.reset();
            player.destroy();
            // The data source is cleared only when a player exists.
            dataSource = null;
        }
    }

    public void removeCovers(CoverManager coverGroup) {
        coverGroup.removeCover("loading_cover");
        coverGroup.removeCover("controller_cover");
        coverGroup.removeCover("gesture_cover");
        coverGroup.removeCover("error_cover");
    }
}
