/*
 * Dialog whose button sends the currently playing item's query to a search screen and then closes.
 * The content view is hidden when the framework config reports fake status. The window is sized to
 * 86% of the width over a custom background.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.player.MediaPlayer;
import com.torlabex.whatsapp.sticker.base.Framework;
import com.dalmelia.lib.uitls.DensityUtils;

import com.galvalia.music.base.util.MusicUtils;

import app.resources.DrawableIds;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class PlayInfoDialog extends Dialog {
    private View promoView;
    private View playButton;

    public PlayInfoDialog(Context context) {
        super(context);
        setContentView(LayoutIds.playInfoDialog);

        bindViews();

        // GONE rather than INVISIBLE, so the hidden view also gives up its space in the layout.
        promoView.setVisibility(Framework.getConfig().isFakeStatus() ? View.GONE : View.VISIBLE);
        DensityUtils.setWidthRatio(getWindow(), 0.86f);
        getWindow().setBackgroundDrawable(context.getDrawable(DrawableIds.dialogBackground));
    }

    private void bindViews() {
        promoView = findViewById(ViewIds.contentView);
        playButton = findViewById(ViewIds.confirmButton);

        playButton.setOnClickListener(v -> onPlayClick(v));
    }

    private void onPlayClick(View view) {
        playCurrent();
    }

    private void playCurrent() {
        MusicItemInfo currentItem = MediaPlayer.getInstance().getCurrentItem();
        // With nothing playing there is no query to search, so the button only dismisses.
        if (currentItem != null) {
            MusicUtils.openSearchWithKeyword(getContext(), currentItem.getQuery());
        }
        dismiss();
    }
}
