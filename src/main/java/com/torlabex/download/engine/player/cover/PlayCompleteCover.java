/*
 * Shows a completion overlay with a poster image when the player reports event -99016, and hides
 * it on several other player events. The shown flag is kept in the group value complete_show, so a
 * cover attached again restores the overlay; detaching hides the view but leaves that flag as it
 * is. Clicking the close image requests a replay and hides the overlay. The poster comes from the
 * MediaPlayer singleton's current source and is loaded with Glide.
 */
package com.torlabex.download.engine.player.cover;

import app.res.ids.LayoutIds2;
import app.res.ids.ViewIds;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.MediaPlayer;

import coverbase.BaseCover;

public class PlayCompleteCover extends BaseCover {
    /**
     * Any click through this listener hides the overlay, but only a view with the closeIV id also
     * requests a replay, with no arguments.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == ViewIds.closeIV) {
                requestReplay(null);
            }

            setCompleteVisible(false);
        }
    };

    private ImageView closeIV;
    private ImageView posterIV;

    public PlayCompleteCover(Context context) {
        super(context);
    }

    @Override
    public void onErrorEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onReceiverEvent(int eventCode, Bundle bundle) {
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        switch (eventCode) {
            // -99016 shows the overlay, and the four codes below hide it and store false in
            // complete_show. Any other code leaves it unchanged.
            case -99016:
                setCompleteVisible(true);
                break;
            case -99018:
            case -99010:
            case -99005:
            case -99001:
                setCompleteVisible(false);
                break;
        }
    }

    @Override
    public int getCoverLevel() {
        return levelMedium(20);
    }

    @Override
    protected void onCoverAttachedToWindow() {
        super.onCoverAttachedToWindow();
        // Restores the overlay when the group value says it was shown, which also reloads the
        // poster.
        if (getGroupValue().getBoolean("complete_show")) {
            setCompleteVisible(true);
        }
    }

    @Override
    protected void onCoverDetachedFromWindow() {
        super.onCoverDetachedFromWindow();
        // Only the view is hidden; complete_show keeps its value for the next attach.
        setCoverVisibility(View.GONE);
    }

    @Override
    public void onReceiverUnbind() {
        super.onReceiverUnbind();
    }

    @Override
    public void onReceiverBind() {
        super.onReceiverBind();
        // posterIV is bound here, so setCompleteVisible(true) needs this bind to have run before
        // Glide can load into it.
        closeIV = findViewById(ViewIds.closeIV);
        posterIV = findViewById(ViewIds.posterIV);

        closeIV.setOnClickListener(clickListener);
    }

    @Override
    public View onCreateCoverView(Context context) {
        return View.inflate(context, LayoutIds2.playCompleteCover, null);
    }

    private void setCompleteVisible(boolean visible) {
        setCoverVisibility(visible ? View.VISIBLE : View.GONE);
        getGroupValue().putBoolean("complete_show", visible);

        if (visible) {
            SourceInfo sourceInfo = MediaPlayer.getInstance().getSourceInfo();
            // The poster loads only for a non-null source with a non-empty URL; otherwise the
            // image keeps its current content.
            if (null != sourceInfo && !TextUtils.isEmpty(sourceInfo.getPosterUrl())) {
                Glide.with(getContext()).load(sourceInfo.getPosterUrl()).into(posterIV);
            }
        }
    }
}
