/*
 * Shows an error overlay with a message and a retry action when the network is lost or playback
 * reports an error, and hides it when the network returns. setErrorVisible keeps playState and
 * isErrorShown in step and publishes error_show to the group values. dataPosition is taken from
 * player event -99019, reset to 0 by -99001, and put into every retry bundle as int_data. Network
 * state reaches handleNetworkState on attach, on event -99001 and on the network_state group
 * value, and that method does nothing while network_resource is false.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.CommonStringIds;
import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.taurus.playerbase.event.BundlePool;

import coverbase.BaseCover;

import app.util.NetworkUtils;

public class NetworkErrorCover extends BaseCover {

    private TextView messageTV;

    private TextView actionTV;
    private View retryView;

    private View closeView;

    /**
     * Set to STATE_ERROR by error events and to STATE_CLOSED on network loss, and reset to
     * STATE_IDLE whenever the overlay hides; retryPlayback chooses its request from it.
     */
    int playState;
    private int dataPosition;

    /**
     * Mirrors the overlay's visibility; only setErrorVisible writes it.
     */
    private boolean isErrorShown;

    final int STATE_ERROR = -1;
    final int STATE_IDLE = 0;
    final int STATE_RETRY = 1;
    final int STATE_CLOSED = 2;

    public NetworkErrorCover(Context context) {
        super(context);
        playState = STATE_IDLE;
    }

    @Override
    public void onPlayerEvent(int event, Bundle bundle) {
        if (event == -99019) {
            // Keeps the position from this event so later retry bundles carry it as int_data.
            dataPosition = bundle.getInt("int_arg1");
        } else if (event == -99001) {
            // Event -99001 resets the saved position to 0 and re-checks the current network class.
            dataPosition = 0;
            handleNetworkState(NetworkUtils.getNetworkClass(getContext()));
        }
    }

    @Override
    public void onErrorEvent(int event, Bundle bundle) {
        // playState becomes STATE_ERROR even when the overlay is already up, so a retry click
        // takes the requestRetry branch; the texts are set only when it was hidden.
        playState = STATE_ERROR;
        if (!isErrorShown) {
            setErrorMessage(getContext().getString(CommonStringIds.errorMessage));
            setActionText(getContext().getString(CommonStringIds.retryText));
            setErrorVisible(true);
        }
    }

    @Override
    public void onReceiverEvent(int key, Bundle bundle) {
    }

    @Override
    public void onValueUpdate(String key, Object value) {
        super.onValueUpdate(key, value);
        if ("network_state".equals(key)) {
            // The value for this key must be a non-null Integer, or the unboxing throws.
            int netType = (Integer) value;
            // The auto-retry is checked before handleNetworkState, because that call hides the
            // overlay and clears isErrorShown. For example, type 1 with the error showing first
            // sends requestRetry with dataPosition, then hides the overlay.
            if (netType == 1 && isErrorShown) {
                Bundle args = BundlePool.obtain();
                args.putInt("int_data", dataPosition);
                requestRetry(args);
            }
            handleNetworkState(netType);
        }
    }

    @Override
    public void onReceiverUnbind() {
        super.onReceiverUnbind();
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
    }

    @Override
    public int getCoverLevel() {
        return levelLow(0);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();

        int netState = NetworkUtils.getNetworkClass(getContext());
        // Checks the network class on attach, so a cover added while offline shows the error at
        // once.
        handleNetworkState(netState);
    }

    @Override
    public View onCreateCoverView(Context context) {
        View view = View.inflate(context, LayoutIds2.networkErrorCover, null);
        bindView(view);
        return view;
    }

    private void bindView(View rootView) {

        messageTV = rootView.findViewById(ViewIds.messageTV);
        actionTV = rootView.findViewById(ViewIds.actionTV);
        retryView = rootView.findViewById(ViewIds.actionTV);

        closeView = rootView.findViewById(ViewIds.closeView);

        retryView.setOnClickListener(v -> onRetryClick(v));

        closeView.setOnClickListener(v -> onCloseClick(v));
    }

    private void handleNetworkState(int netState) {
        // An absent key counts as true; false makes network changes neither show nor hide the
        // overlay.
        if (!getGroupValue().getBoolean("network_resource", true)) {
            return;
        }

        // A negative class shows the overlay in STATE_CLOSED, and class 1 hides it only if it is
        // shown. Any other class leaves it alone. For example, -1 shows it, 1 hides it and 2 does
        // nothing.
        if (netState < 0) {
            playState = STATE_CLOSED;
            setErrorMessage(getContext().getString(CommonStringIds.errorMessage));
            setActionText(getContext().getString(CommonStringIds.retryText));
            setErrorVisible(true);
        } else if (netState == 1) {
            if (isErrorShown) {
                setErrorVisible(false);
            }
        }
    }

    private void onRetryClick(View view) {
        retry();
    }

    private void onCloseClick(View view) {
        requestStop();
    }

    private void requestStop() {
        notifyReceiverEvent(-101, null);
    }

    private void retry() {
        retryPlayback();
    }

    private void retryPlayback() {
        Bundle bundle = BundlePool.obtain();
        bundle.putInt("int_data", dataPosition);
        // STATE_IDLE matches no case and does nothing. setErrorVisible(false) resets playState to
        // STATE_IDLE, so a second click before another error is ignored.
        switch (playState) {
            case STATE_ERROR:
            case STATE_CLOSED:
                setErrorVisible(false);
                requestRetry(bundle);
                break;
            case STATE_RETRY:
                setErrorVisible(false);
                requestResume(bundle);
                break;
        }
    }

    private void setErrorMessage(String msg) {
        messageTV.setText(msg);
    }

    private void setErrorVisible(boolean visible) {
        isErrorShown = visible;
        setCoverVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            playState = STATE_IDLE;
        } else {
            // Receiver event -111 is sent only when showing; hiding sends nothing.
            notifyReceiverEvent(-111, null);
        }
        // Written on both show and hide, so error_show always matches isErrorShown.
        getGroupValue().putBoolean("error_show", visible);
    }

    private void setActionText(String actionText) {
        actionTV.setText(actionText);
    }
}
