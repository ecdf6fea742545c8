/*
 * Part of the stand-in for the player library that was only on JCenter (PlayerBase): a cover, a
 * view laid over the video that hears the player's events, shares values with the other covers of
 * its CoverManager and asks the player for actions.
 */
package coverbase;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.kk.taurus.playerbase.event.BundlePool;

import cover.CoverManager;
import playback.PlayerEventListener;
import receiver.CoverGroup;

public abstract class BaseCover implements CoverGroup.OnValueUpdateListener {
    private static final int LEVEL_LOW = 0;
    private static final int LEVEL_MEDIUM = 32;
    private static final int LEVEL_HIGH = 64;

    private final Context context;
    private View view;
    private CoverManager coverManager;
    private String key;

    public BaseCover(Context context) {
        this.context = context;
    }

    public abstract View onCreateCoverView(Context context);

    public abstract void onPlayerEvent(int eventCode, Bundle bundle);

    public abstract void onErrorEvent(int eventCode, Bundle bundle);

    public abstract void onReceiverEvent(int eventCode, Bundle bundle);

    /**
     * Covers with a higher level lie above those with a lower one.
     */
    public int getCoverLevel() {
        return levelLow(0);
    }

    protected final int levelLow(int value) {
        return LEVEL_LOW + Math.min(value, LEVEL_MEDIUM - 1);
    }

    protected final int levelMedium(int value) {
        return LEVEL_MEDIUM + Math.min(value, LEVEL_HIGH - LEVEL_MEDIUM - 1);
    }

    protected final int levelHigh(int value) {
        return LEVEL_HIGH + value;
    }

    public Bundle onPrivateEvent(int eventCode, Bundle bundle) {
        return null;
    }

    @Override
    public String[] observedKeys() {
        return null;
    }

    @Override
    public void onValueUpdate(String key, Object value) {
    }

    public void onReceiverBind() {
    }

    public void onReceiverUnbind() {
    }

    protected void onCoverAttachedToWindow() {
    }

    protected void onCoverDetachedFromWindow() {
    }

    public final Context getContext() {
        return context;
    }

    public final View getView() {
        if (view == null) {
            view = onCreateCoverView(context);
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    onCoverAttachedToWindow();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    onCoverDetachedFromWindow();
                }
            });
        }
        return view;
    }

    protected final <T extends View> T findViewById(int id) {
        return getView().findViewById(id);
    }

    public final String getKey() {
        return key;
    }

    /**
     * Called by the CoverManager that the cover joins (manager not null) or leaves (null).
     */
    public final void bindCoverManager(String key, CoverManager manager) {
        this.key = key;
        this.coverManager = manager;
        if (manager != null) {
            manager.getGroupValue().registerValueUpdateListener(this);
            // The cover's views exist before it hears of the group, as covers bind their views then.
            getView();
            onReceiverBind();
        } else {
            onReceiverUnbind();
        }
    }

    public final CoverGroup getGroupValue() {
        return coverManager == null ? new CoverGroup() : coverManager.getGroupValue();
    }

    protected final PlayerStateProvider getStateProvider() {
        return coverManager == null ? null : coverManager.getStateProvider();
    }

    public final void setCoverVisibility(int visibility) {
        getView().setVisibility(visibility);
    }

    /**
     * Tells the other covers and the player's action handler about an event of this cover.
     */
    protected final void notifyReceiverEvent(int eventCode, Bundle bundle) {
        if (coverManager != null) {
            coverManager.dispatchReceiverEvent(this, eventCode, bundle);
        }
    }

    protected final void requestPause(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_PAUSE, bundle);
    }

    protected final void requestResume(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_RESUME, bundle);
    }

    protected final void requestSeek(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_SEEK, bundle == null ? BundlePool.obtain() : bundle);
    }

    protected final void requestStop(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_STOP, bundle);
    }

    protected final void requestReset(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_RESET, bundle);
    }

    protected final void requestRetry(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_RETRY, bundle);
    }

    protected final void requestReplay(Bundle bundle) {
        notifyReceiverEvent(PlayerEventListener.REQUEST_REPLAY, bundle);
    }
}
