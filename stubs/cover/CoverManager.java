/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): the covers
 * of one player by key, the values they share, and the routes of their events.
 */
package cover;

import android.os.Bundle;

import com.kk.taurus.playerbase.player.OnTimerUpdateListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import coverbase.BaseCover;
import coverbase.PlayerStateProvider;
import receiver.CoverGroup;

public class CoverManager {
    /**
     * Who shows the covers (a VideoPlayer or a BaseVideoView): told when the set changes, and
     * handed the covers' action requests.
     */
    public interface Host {
        void onCoversChanged(CoverManager manager);

        void onReceiverEvent(int eventCode, Bundle bundle);

        PlayerStateProvider getStateProvider();
    }

    private final Map<String, BaseCover> covers = new LinkedHashMap<>();
    private final CoverGroup groupValue;
    private Host host;

    public CoverManager(CoverGroup groupValue) {
        this.groupValue = groupValue == null ? new CoverGroup() : groupValue;
    }

    public CoverGroup getGroupValue() {
        return groupValue;
    }

    public void setHost(Host host) {
        this.host = host;
        notifyChanged();
    }

    public void addCover(String key, BaseCover cover) {
        removeCover(key);
        covers.put(key, cover);
        cover.bindCoverManager(key, this);
        notifyChanged();
    }

    public void removeCover(String key) {
        BaseCover cover = covers.remove(key);
        if (cover != null) {
            getGroupValue().unregisterValueUpdateListener(cover);
            cover.bindCoverManager(key, null);
            notifyChanged();
        }
    }

    public BaseCover getReceiver(String key) {
        return covers.get(key);
    }

    /**
     * The covers, lowest level first.
     */
    public List<BaseCover> getCovers() {
        List<BaseCover> list = new ArrayList<>(covers.values());
        list.sort((a, b) -> Integer.compare(a.getCoverLevel(), b.getCoverLevel()));
        return list;
    }

    public PlayerStateProvider getStateProvider() {
        return host == null ? null : host.getStateProvider();
    }

    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (BaseCover cover : new ArrayList<>(covers.values())) {
            cover.onPlayerEvent(eventCode, bundle);
            if (eventCode == -99019 && bundle != null && cover instanceof OnTimerUpdateListener) {
                ((OnTimerUpdateListener) cover).onTimerUpdate(bundle.getInt("int_arg1"),
                        bundle.getInt("int_arg2"), bundle.getInt("int_arg3"));
            }
        }
    }

    public void dispatchErrorEvent(int eventCode, Bundle bundle) {
        for (BaseCover cover : new ArrayList<>(covers.values())) {
            cover.onErrorEvent(eventCode, bundle);
        }
    }

    /**
     * An event of one cover goes to the other covers and to the host.
     */
    public void dispatchReceiverEvent(BaseCover from, int eventCode, Bundle bundle) {
        for (BaseCover cover : new ArrayList<>(covers.values())) {
            if (cover != from) {
                cover.onReceiverEvent(eventCode, bundle);
            }
        }
        if (host != null) {
            host.onReceiverEvent(eventCode, bundle);
        }
    }

    private void notifyChanged() {
        if (host != null) {
            host.onCoversChanged(this);
        }
    }
}
